#!/bin/sh
# Unpacks each AAR that Maven copied, puts its classes on the class path (target/classes), then makes R
# for the app and every library package, and the resource table, with Debian's aapt.
set -e
aar=target/aar
res="-S src/main/res"
pkgs=""
mkdir -p target/classes target/generated-sources/r
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
  (cd target/classes && jar xf "../../$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] || continue
  # aapt v1 rejects <id name="x"/> in values; write it the old way
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  res="$res -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  -J target/generated-sources/r --extra-packages "$pkgs" -F target/resources.ap_
