#!/usr/bin/env bash
# The tester build's classes, made by every build in process-classes: the station build's classes
# (hard links) with BuildConfig compiled again with TEST_MODE true. TEST_MODE is no compile-time
# constant, so no other class holds its value. The Maven profile tester runs the tests on them.
#   usage: tester-classes.sh BASEDIR BUILDDIR JAVA_HOME
set -euo pipefail
BASE=$1; BUILD=$2; JDK=$3
SRC=$BASE/src/main/java/com/obdaro/android/mln/BuildConfig.java
OUT=$BUILD/tester-classes
GEN=$BUILD/tester-src
rm -rf "$OUT" "$GEN"; mkdir -p "$GEN"
cp -al "$BUILD/classes" "$OUT" 2>/dev/null || cp -a "$BUILD/classes" "$OUT"
rm -f "$OUT"/com/obdaro/android/mln/BuildConfig.class
sed 's/TEST_MODE = Boolean.parseBoolean("false")/TEST_MODE = Boolean.parseBoolean("true")/' "$SRC" > "$GEN/BuildConfig.java"
grep -q 'TEST_MODE = Boolean.parseBoolean("true")' "$GEN/BuildConfig.java" || { echo "tester-classes: no TEST_MODE line in $SRC" >&2; exit 1; }
"$JDK/bin/javac" -nowarn -encoding UTF-8 --release 17 -d "$OUT" "$GEN/BuildConfig.java"
echo "tester-classes: $OUT (TEST_MODE true)"
