#!/usr/bin/env bash
# Builds the native stand-ins (stubs/native/*.c, one library each) into the folder given, for java.library.path.
set -e
out=${1:?output folder}
here=$(cd "$(dirname "$0")" && pwd)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for src in "$here"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$src" -lm
done
