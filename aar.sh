#!/usr/bin/env bash
# Run by Maven (antrun) from the project folder. Maven puts no AAR on a class path, so this unpacks
# each AAR that dependency:build-classpath listed: its classes go to target/classes (test-scope ones
# to target/test-classes), its res to aapt, which makes R for the app and every library package.
set -euo pipefail
T="$PWD/target"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
n=0
res=()
pkgs=()

unpack() { # $1: the AAR, $2: where its classes go
    n=$((n + 1))
    local d="$T/aar/$n"
    mkdir -p "$d"
    (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
}

runtime=$(tr ':' '\n' < "$T/aars-runtime.txt")
for aar in $runtime; do
    unpack "$aar" "$T/classes"
    d="$T/aar/$n"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    if [ -f "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        case " ${pkgs[*]-} " in *" $p "*) ;; *) pkgs+=("$p") ;; esac
    fi
done
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
    case "$runtime" in *"$aar"*) ;; *) unpack "$aar" "$T/test-classes" ;; esac
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"
