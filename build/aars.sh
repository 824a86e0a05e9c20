#!/usr/bin/env bash
# Unpacks each AAR library into target/aars/<artifactId>/ (classes.jar for the class path, res/ for aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/aars/.done ] && [ target/aars/.done -nt build/aars.xml ] && exit 0
rm -rf target/aars target/aar-files
mvn -q -f build/aars.xml dependency:copy-dependencies -DincludeTypes=aar -Dmdep.stripVersion=true \
    -DoutputDirectory="$PWD/target/aar-files"
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
done
touch target/aars/.done
