#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt) and builds
# R.java and target/resources.apk with Debian's aapt. Run by exec-maven-plugin in generate-sources.
set -eu
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/r-new

unpack() { # $1 aar, $2 classes dir
  local d=$T/aar/$(basename "$1" .aar)
  [ -d "$d" ] && return 0
  unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then # aapt v1 cannot read three aapt2-only forms
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
}
for a in $T/aar-main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

stamp=$T/resources.apk
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aar-main -newer $stamp -print -quit)" ]; then
  exit 0
fi

args=(); pkgs=()
for a in $T/aar-main/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for packages whose classes refer to it
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aq "${pkg//./\/}/R\\$"; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/r-new && mkdir -p $T/r-new
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${args[@]}" --extra-packages "$extra" -J $T/r-new -F $T/resources.apk
# copy only changed R files, so a rerun compiles nothing
(cd $T/r-new && find . -name R.java) | while read -r f; do
  if ! cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-new/$f" "$T/generated-sources/r/$f"
  fi
done
