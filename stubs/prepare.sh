#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR libraries, runs aapt to make the R classes and
# target/resources.ap_, writes Robolectric's test_config.properties, and makes the hosts file and the certificates
# that point the app's own host names at the stand-in server of stubs/server.
# Arguments: <target dir> <loopback address of the stand-in server> <key store password>
set -euo pipefail
target=$1
ip=$2
pass=$3
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/stub"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case "$pkg" in android.support.*|android.arch.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    [ -n "$pkg" ] && packages+=("$pkg")
done

# Test-only AARs (androidx.test's, through Robolectric): their classes only.
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    dir="$target/aar/test-$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/test-classes"
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF

# Every host name the app uses, mapped to the stand-in server; the certificate carries each as a SAN.
hosts=$(grep -v '^#' "$base/stubs/hosts.txt" | tr -s ' \n' '\n' | sed '/^$/d')
{ echo "$ip localhost"; for h in $hosts; do echo "$ip $h"; done; } > "$target/stub/hosts"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:$ip
if [ ! -f "$target/stub/trust.p12" ] || [ "$base/stubs/hosts.txt" -nt "$target/stub/trust.p12" ]; then
    rm -f "$target/stub/server.p12" "$target/stub/trust.p12" "$target/stub/server.cer"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext "san=$san" -keystore "$target/stub/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" 2>/dev/null
    keytool -exportcert -alias stub -keystore "$target/stub/server.p12" -storepass "$pass" -file "$target/stub/server.cer" 2>/dev/null
    keytool -importcert -noprompt -alias stub -file "$target/stub/server.cer" -keystore "$target/stub/trust.p12" \
        -storetype PKCS12 -storepass "$pass" 2>/dev/null
fi
