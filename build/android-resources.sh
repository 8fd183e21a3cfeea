#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AAR libraries' classes on the class path,
# links the app's and the libraries' resources with Debian's aapt2 against framework-res.apk,
# writes R.java for every package and tells Robolectric where the linked resources are.
# Usage: android-resources.sh <basedir> <app package> <framework-res.apk>
set -euo pipefail
base=$1; app_package=$2; framework=$3
target=$base/target
aars=$target/aars
work=$target/aapt
gen=$target/generated-sources/r
classes=$target/classes
mkdir -p "$work/libs" "$gen" "$classes"

packages=()
lib_zips=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # Classes of the library, without their META-INF
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    packages+=("$package")
    zip=$work/libs/$name.zip
    lib_zips+=("$zip")
    [ -f "$zip" ] && continue
    res=$work/res/$name
    rm -rf "$res"; mkdir -p "$res"
    for folder in "$dir"/res/*; do
        # The API-29 framework knows no qualifiers above v29
        if [[ $(basename "$folder") =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 30 ]; then continue; fi
        cp -r "$folder" "$res/"
    done
    values=$res/values/values.xml
    if [ -f "$values" ] && grep -q '<macro ' "$values"; then
        # aapt2 of API 29 has no <macro>: put each macro's value where it is named
        perl -0777 -ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' "$values" > "$work/macros.tsv"
        perl -0777 -i -pe 's/\s*<macro name="[^"]+">[^<]*<\/macro>//g' "$values"
        find "$res" -name '*.xml' -print0 | xargs -0 perl -i -e '
            BEGIN { open(my $m, "<", "'"$work"'/macros.tsv"); while (<$m>) { chomp; my ($k, $v) = split /\t/, $_, 2; $macro{$k} = $v } }
            while (<>) { s/\@macro\/([A-Za-z0-9_]+)/exists $macro{$1} ? $macro{$1} : $&/ge; print }'
    fi
    # The android:lStar attribute is newer than the framework: drop it from the styleable
    find "$res" -name '*.xml' -print0 | xargs -0 perl -i -pe 's/\s*<attr name="android:lStar"\/>//g'
    aapt2 compile --dir "$res" -o "$zip"
done

rm -f "$work/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"

# The API-29 toolchain doesn't know the manifest's <queries> (API 30) nor android:localeConfig
# (API 33): link without them
perl -0777 -pe 's/\s*<queries>.*?<\/queries>//s; s/\s+android:localeConfig="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"

link_args=()
for zip in "${lib_zips[@]}"; do link_args+=(-R "$zip"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$gen"; mkdir -p "$gen"
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$work/AndroidManifest.xml" \
    --java "$gen" --custom-package "$app_package" --extra-packages "$extra" --auto-add-overlay \
    "${link_args[@]}" -R "$work/app.zip"

# Library code still reads R.styleable.ColorStateListItem_android_lStar
grep -rl 'ColorStateListItem_lStar' "$gen" | xargs perl -i -pe \
    's/^(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\d+);/$&\n$1public static final int ColorStateListItem_android_lStar=$2;/'

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
