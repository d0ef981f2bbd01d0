#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the classpath and runs Debian's aapt once
# over the app's resources and the libraries', writing sources.main.R (and each library's R)
# and the resource APK that Robolectric loads.
set -euo pipefail
T=target
rm -rf "$T/aar/main" "$T/aar/test" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aapt"

unpack() { # $1 folder of .aar files, $2 unpack root, $3 classes dir
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$3"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$3"; done
  done
  rm -rf "$3/module-info.class" "$3/META-INF/versions" "$3"/META-INF/*.SF "$3"/META-INF/*.RSA "$3"/META-INF/*.DSA
}
unpack "$T/aar/main-files" "$T/aar/main" "$T/classes"
unpack "$T/aar/test-files" "$T/aar/test" "$T/test-classes"

# aapt v1 reads older resource syntax: rewrite the library copies it cannot read.
for d in "$T"/aar/main/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -exec perl -pi -e 's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g' {} +
  find "$d" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
done

args=(-S src/main/res)
pkgs=()
for d in $(ls -d "$T"/aar/main/*/ | sort); do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  p=$(perl -ne 'print "$1" if /package="([^"]+)"/' "$d/AndroidManifest.xml")
  # androidx.cardview.R is kept in the source tree
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
