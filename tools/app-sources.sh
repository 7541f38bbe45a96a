#!/usr/bin/env bash
# Lays the sources that the build compiles into one folder, from the explicit list in pom.xml
# (property app.sources): paths relative to the project, shell globs allowed (** spans folders);
# an entry starting with ! leaves out the files it matches. Files under src/main/java/ and stubs/ keep
# their package path. Hard links (fast; a copy where links fail).
#   usage: app-sources.sh BASEDIR OUTDIR "LIST"
set -euo pipefail
shopt -s globstar
BASE=$(cd "$1" && pwd); OUT=$2; LIST=$3
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASE"
set -f
PATTERNS=($LIST)
set +f
EXCLUDES=()
for pat in "${PATTERNS[@]}"; do
  [ "${pat#!}" != "$pat" ] && EXCLUDES+=("${pat#!}")
done
excluded() {
  local x
  for x in "${EXCLUDES[@]}"; do
    # shellcheck disable=SC2053
    [[ $1 == $x ]] && return 0
  done
  return 1
}
n=0
for pat in "${PATTERNS[@]}"; do
  [ "${pat#!}" != "$pat" ] && continue
  found=0
  for f in $pat; do
    [ -f "$f" ] || continue
    found=1
    excluded "$f" && continue
    rel=${f#src/main/java/}; rel=${rel#stubs/}
    mkdir -p "$OUT/$(dirname "$rel")"
    ln -f "$f" "$OUT/$rel" 2>/dev/null || cp -f "$f" "$OUT/$rel"
    n=$((n + 1))
  done
  [ "$found" = 1 ] || { echo "app-sources: no file matches $pat" >&2; exit 1; }
done
echo "app-sources: $n files -> $OUT"
