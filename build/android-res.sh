#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes them readable by Debian's aapt,
# runs aapt once over src/main/res and every AAR's res/ (R.java for each package, final ids,
# and the resource apk that Robolectric reads), and puts each AAR's classes.jar into the build.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP=com.photoeditor.photoeffect.filter.stickers
OWN=meltavik.best.libcamera:com.nordavia.libfuncview:com.nordavia.stylesnappic:com.nordavia.libsquare:com.mirino.libstickercollage:com.melrenex.bestcutout.libads:org.nordavia.lib:org.nordavia.lib.sysoperation:org.nordavia.SysRecommend:org.nordavia.lib.text

unpack() { # $1 aar, $2 classes dir
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    if [ -d "$dir/res" ]; then
      rm -rf "$dir"/res/*-v3?
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  fi
  return 0
}

mkdir -p $T/classes $T/test-classes
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -e "$a" ] && unpack "$a" $T/test-classes; done

args=(-S src/main/res)
pkgs=$OWN
for a in $T/aars/main/*.aar; do
  dir=$T/aar/$(basename "$a" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${args[@]}" "${assets[@]}" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
