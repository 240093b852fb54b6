#!/usr/bin/env bash
# Run by Maven in generate-sources: fetches the AndroidX / Play services artifacts listed in
# android-deps.txt, unpacks their classes into target/classes (test ones into target/test-classes),
# makes R and the resource apk with Debian's aapt, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/deps"
mkdir -p "$T/deps" "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/gen"

{
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    grep -v '^#' build/android-deps.txt | while IFS=: read -r g a v t s; do
        echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><scope>${s:-compile}</scope>"
        echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done
    echo '</dependencies></project>'
} > "$T/deps/pom.xml"
mvn -q -B -f "$T/deps/pom.xml" dependency:copy-dependencies -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory="$T/deps"

res=() packages=()
for f in "$T"/deps/compile/* "$T"/deps/test/*; do
    out=$T/classes
    [[ $f == */test/* ]] && out=$T/test-classes
    if [[ $f == *.jar ]]; then
        unzip -qo "$f" -d "$out"
        continue
    fi
    d=$T/aar/$(basename "$f" .aar)
    rm -rf "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [[ -f $j ]] && unzip -qo "$j" -d "$out"
    done
    if [[ $out == "$T/classes" && -n $(ls -A "$d/res" 2>/dev/null) ]]; then
        # aapt1 reads neither aapt2's <id name="x"/> nor API 31's android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; /android:lStar/d' {} +
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$T"/classes/module-info.class "$T"/test-classes/module-info.class

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
# androidx.core reads the styleable index of android:lStar, which aapt1 left out: it is that of lStar.
find "$T/gen" -name R.java -exec sed -i -E \
    's/(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example.staysafe
EOF
