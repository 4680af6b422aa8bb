#!/bin/sh
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the AARs' classes on the
# class path, makes R.java and the resources apk with Debian's aapt, and tells Robolectric where
# they are. Usage: android.sh <framework-res.apk>
set -e
framework_res="$1"
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_dirs=""
packages=""
for aar in $t/aar/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        # aapt v1 rejects the <id name="x"/> shorthand and the android:lStar attribute that
        # API 29's framework-res lacks.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
            -e '/<attr name="android:lStar"/d' {} +
        res_dirs="$res_dirs -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$p"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res_dirs \
    -A src/main/assets -I "$framework_res" -J $t/generated-sources/r \
    --extra-packages "$packages" -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$t/resources.ap_
android_custom_package=com.galdaria
PROPS
