#!/usr/bin/env bash
# STAND-IN build: compiles EUSignJavaStub.c (stand-in for the vendor's native libraries) with gcc
# into libEUSignJava.so and libEUSignJavaUtils.so in target/, the folder that holds target/classes
# (or the jar): EndUserResourceExtractor loads the libraries from there when the classes carry none.
# Usage: bash stubs/native/build.sh [output folder]   (Maven runs it at process-classes)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target}"

if [ "$(uname -s)" != "Linux" ]; then
	echo "stubs/native: builds on Linux only; skipped (without the libraries new EndUserLibrary() throws UnsatisfiedLinkError)"
	exit 0
fi

# jni.h lives in the JDK of the javac in PATH, else of JAVA_HOME
javac_bin="$(command -v javac || true)"
[ -n "$javac_bin" ] || javac_bin="${JAVA_HOME:-}/bin/javac"
jdk="$(dirname "$(dirname "$(readlink -f "$javac_bin")")")"
if [ ! -f "$jdk/include/jni.h" ]; then
	echo "stubs/native: no jni.h in $jdk/include (put a JDK's javac in PATH or set JAVA_HOME)" >&2
	exit 1
fi

mkdir -p "$out"
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
"${cc[@]}" -o "$out/libEUSignJava.so" "$here/EUSignJavaStub.c"
"${cc[@]}" -DEUSIGNJAVA_UTILS -o "$out/libEUSignJavaUtils.so" "$here/EUSignJavaStub.c"
echo "stubs/native: built $(cd "$out" && pwd)/libEUSignJava.so, libEUSignJavaUtils.so"
