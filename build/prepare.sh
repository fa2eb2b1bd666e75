#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, compiles the resources with Debian's aapt into the R classes and the
# resources package that Robolectric reads, and lays out target/src-built: src/main/java minus
# the files that $1 lists (not-built.txt), stubs/ and the generated R classes.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
list=${1:-$root/not-built.txt}
t=${2:-$root/target}
mkdir -p "$t/classes" "$t/aar-x" "$t/aar-res" "$t/test-classes/com/android/tools"

# 1. AARs: classes.jar and libs/*.jar into target/classes, res into target/aar-res (rewritten for aapt v1)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes"; fi
    done
    rm -f "$t/classes/module-info.class" "$t/classes/META-INF/MANIFEST.MF"
    touch "$x/.done"
  fi
done
python3 "$root/build/aar_res.py" "$t/aar-x" "$t/aar-res"

# 2. aapt: the app's R, the R of each extra package and library, the resources package
gen=$t/r-gen
rm -rf "$gen" && mkdir -p "$gen" "$t/r-txt"
res_args=(-S "$root/src/main/res")
for d in "$t"/aar-res/*/; do [ -d "$d/res" ] && res_args+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -A "$root/src/main/assets" -J "$gen" --output-text-symbols "$t/r-txt" -F "$t/resources.ap_" \
  --extra-packages com.evernote.android.multishotcamera:res
python3 "$root/build/lib_r.py" "$t/r-txt/R.txt" "$t/aar-x" "$gen"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.obnevio.evertask
PROPS

# 3. the sources that the build compiles
python3 "$root/build/src_built.py" "$root" "$list" "$t/src-built" "$gen"
