#!/usr/bin/env bash
# Links the app's and the AARs' Android resources with Debian's aapt and puts the AARs' classes on
# the class path. Usage: android-res.sh <basedir> <target dir> <framework-res.apk> <jetifier class path>
set -euo pipefail
base=$1; target=$2; framework=$3; jetifier=$4
# Libraries built on the old support library: their classes are rewritten to androidx names first.
jetify_names="refresh-layout-kernel ucrop"
aapt_dir=$target/aapt
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or $framework missing: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
mkdir -p "$aapt_dir/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unpacks each AAR once; puts its classes into the given class folder.
unpack() { # <list file> <classes dir>
  local list=$1 classes=$2 aar name dir
  tr ':' '\n' < "$list" > "$aapt_dir/list.tmp"; echo >> "$aapt_dir/list.tmp"
  while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$aapt_dir/aar/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      if [[ " $jetify_names " == *" ${name%-*} "* ]]; then
        java -cp "$jetifier" "$base/build/Jetify.java" "$aar" "$aapt_dir/aar/$name-jetified.aar"
        aar=$aapt_dir/aar/$name-jetified.aar
      fi
      unzip -q -o "$aar" -d "$dir"
      # aapt 1 reads neither <id> tags nor a format on android: attributes.
      [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' | while read -r f; do
        sed -i -E 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g;
          s#(<attr[^>]*name="android:[^"]*")[ ]+format="[^"]*"#\1#g;
          s#<attr[ ]+format="[^"]*"[ ]+(name="android:[^"]*")#<attr \1#g' "$f"
      done || true
      touch "$dir/.done"
    fi
    if [ ! -f "$dir/.classes-$(basename "$classes")" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || true
      done
      touch "$dir/.classes-$(basename "$classes")"
    fi
    echo "$dir"
  done < "$aapt_dir/list.tmp"
}

unpack "$aapt_dir/aars-main.txt" "$target/classes" > "$aapt_dir/dirs-main.txt"
# Test-only AARs: the main ones are on the test class path already, and a copy ahead of target/classes
# would hide the stand-ins compiled over their classes.
tr ':' '\n' < "$aapt_dir/aars-main.txt" | grep -v '^$' > "$aapt_dir/aars-main-lines.txt" || true
tr ':' '\n' < "$aapt_dir/aars-test.txt" | grep -vxF -f "$aapt_dir/aars-main-lines.txt" > "$aapt_dir/aars-test-only.txt" || true
unpack "$aapt_dir/aars-test-only.txt" "$target/test-classes" > "$aapt_dir/dirs-test.txt" || true

# The replacement server's update package (stubs/server/update).
bash "$base/stubs/server/update/make-apk.sh" "$target" "$framework"

stamp=$aapt_dir/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" \
    "$aapt_dir/aars-main.txt" "$base/build/android-res.sh" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi

# Every @+id of the AARs, declared up front, since some layouts name an id before it is made.
mkdir -p "$aapt_dir/ids/values"
{
  echo '<resources>'
  while read -r dir; do [ -d "$dir/res" ] && grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir/res" || true; done < "$aapt_dir/dirs-main.txt" \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$aapt_dir/ids/values/ids.xml"

args=(); packages=()
while read -r dir; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$pkg" ] && packages+=("$pkg")
done < "$aapt_dir/dirs-main.txt"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$aapt_dir/r-new"; mkdir -p "$aapt_dir/r-new"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" -S "$aapt_dir/ids" "${assets[@]}" -I "$framework" \
  -J "$aapt_dir/r-new" -F "$stamp.tmp" --extra-packages "$(IFS=:; echo "${packages[*]}")"
mv "$stamp.tmp" "$stamp"
# Copies only changed R files, so javac does not recompile everything.
(cd "$aapt_dir/r-new" && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname "$target/generated-sources/r/$f")"
  if ! cmp -s "$aapt_dir/r-new/$f" "$target/generated-sources/r/$f"; then
    cp "$aapt_dir/r-new/$f" "$target/generated-sources/r/$f"
    # Compiled tests hold the old ids as constants: drop them so that they are compiled again.
    rm -rf "$target/test-classes/com/ralneria"
  fi
done
