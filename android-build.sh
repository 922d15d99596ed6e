#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class path, runs aapt once over the app's and the
# AARs' resources (R for every package, and the resources apk) and writes the config that
# Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools

res_args=()
packages=()
for aar in $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    if [ -f "$t/aars/main/$name.aar" ]; then dest=$t/classes; else dest=$t/test-classes; fi
    dir=$t/aar-res/$name
    unzip -qo "$aar" -d "$dir"
    # support-v4's classes.jar is empty: unzip then exits 11.
    unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qo "$lib" -d "$dest" -x 'META-INF/*'
    done
    if [ "$dest" = $t/classes ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_

# The project keeps its own com/jalvoria/watchout/Manifest.java.
find $t/generated-sources/r -name Manifest.java -delete

root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.jalvoria.watchout
EOF
