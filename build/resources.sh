#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, compiles the app's and the AARs' resources with aapt
# into target/resources.ap_ and R classes, and points Robolectric at them.
set -euo pipefail
target=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-classes"

res_args=(-S "$top/src/main/res")
packages=(com.talletia.extres com.talletia.mifavor.upgrade)
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # classes of test-only AARs (e.g. androidx.test:monitor) go to the test class path
  out=$target/classes
  [ -e "$target/aars/main/$name.aar" ] || out=$target/test-classes
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # the old support library (android.support.*, android.arch.*) neither replaces androidx classes of the same
  # name nor adds its resources (older twins of androidx core's, which aapt rejects as duplicates): its R
  # classes are generated from the merged resources, which hold every name it looks up
  support=false
  case $package in android.support.*|android.arch.*) support=true ;; esac
  if $support; then
    [ -f "$dir/classes.jar" ] && unzip -q -n "$dir/classes.jar" -d "$out"
    [ -d "$dir/res" ] && packages+=("$package")
    continue
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ] && [ -e "$target/aars/main/$name.aar" ]; then
    # aapt 1 rejects a few forms that later AAPT2 builds accept
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$package")
  fi
done

r_dir=$target/generated-sources/r
rm -rf "$r_dir" && mkdir -p "$r_dir"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$r_dir" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=zte.com.cn.filer
PROPS
