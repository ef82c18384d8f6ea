#!/usr/bin/env bash
# Builds the files on the list and runs the tests, with the build in OUTDIR (default: target/).
#   bash build/test.sh [OUTDIR] [extra mvn arguments, e.g. -Dtest=SomeTest]
set -u
top=$(cd "$(dirname "$0")/.." && pwd)
dir=${1:-$top/target}
shift || true
cd "$top" && mvn -B test -Dbuild.dir="$(realpath -m "$dir")" "$@"
