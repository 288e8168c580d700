#!/usr/bin/env bash
# Unpacks the AARs, runs Debian's aapt over the app's and the AARs' resources (R sources and the
# resource table Robolectric reads), and makes the replacement server's certificate.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
res_dirs=(-S "$top/src/main/res")
packages=()
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/assets" "$out/aapt" "$out/generated-sources/aapt"
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out/classes"
        done
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$out"/test-aars/*.aar; do
    unzip -qo "$aar" classes.jar -d "$out/test-aars" && unzip -qo "$out/test-aars/classes.jar" -x 'META-INF/*' -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$out/generated-sources/aapt" -F "$out/aapt/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/aapt/resources.apk
android_custom_package=com.velnolor
PROPS
if [ ! -f "$out/stub.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.ref-r.com" \
        -ext "SAN=dns:www.ref-r.com,dns:usage.api.example,dns:usage-new.api.example,dns:localhost,ip:127.0.0.1" \
        -keystore "$out/stub.p12" -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
fi
