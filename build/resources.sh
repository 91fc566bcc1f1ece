#!/usr/bin/env bash
# Part of the Maven build (pom.xml, generate-sources): puts each AAR's classes in target/classes,
# links src/main/res with every AAR's res/ through Debian's aapt into one resource APK, writes R.java
# for the app and for every library package, and tells Robolectric where the APK is.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/generated-sources/r"
mkdir -p "$T/lib-classes" "$T/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-res"
res=() pkgs=()
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar) d=$T/aars/$n/
  sum=$(md5sum < "$a")
  if [ "$(cat "$T/aar-res/$n.done" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/lib-classes" -x 'META-INF/*' 2>/dev/null || true
      unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$T/lib-classes" 2>/dev/null || true; done
    # the support-library classes a pre-AndroidX library calls (the rating dialog's): their AndroidX successors, as the jetifier does
    python3 build/jetify.py "$T/lib-classes" "$d"classes.jar "$d"libs/*.jar
    if [ -d "$d/res" ]; then
      rm -rf "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n"
      # aapt 10 knows the framework of API 29: drop what is newer, and the <macro> and <id> forms it lacks
      find "$T/aar-res/$n" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?' -exec rm -rf {} +
      # neither <macro> nor attributes newer than its framework: drop those lines
      find "$T/aar-res/$n" -name '*.xml' -exec sed -i -E \
        -e '/<macro /d' -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' -e 's#="@id/#="@+id/#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' -e '/android:lStar/d' -e '/<item name="android:(lStar|dialogCornerRadius|fontVariationSettings|ttcIndex)"/d' {} +
    fi
    echo "$sum" > "$T/aar-res/$n.done"
  fi
  [ -d "$T/aar-res/$n" ] && [ -n "$(ls -A "$T/aar-res/$n")" ] && res+=(-S "$T/aar-res/$n")
  if [ -f "$d/AndroidManifest.xml" ] && { [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || [ -d "$d/res" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the app's classes start anew each build beside the libraries' (hard links), so none is left from an earlier build
rm -rf "$T/classes"; cp -al "$T/lib-classes" "$T/classes"
extra=$(printf '%s\n' app com.pelnevio.bibleoffline_pt_ra.bibleoffline "${pkgs[@]}" | sort -u | paste -sd:)
# assets: src/main/assets plus a gzipped SQLite database from each src/main/sql/<name>.sql, as <name>
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
python3 - "$T/assets" src/main/sql/*.sql <<'PY'
import gzip, os, sqlite3, sys
for sql in sys.argv[2:]:
    tmp = os.path.join(sys.argv[1], "tmp.db")
    db = sqlite3.connect(tmp)
    db.executescript(open(sql, encoding="utf-8").read())
    db.commit(); db.close()
    name = os.path.basename(sql)[:-4]
    with open(tmp, "rb") as f, open(os.path.join(sys.argv[1], name), "wb") as out:
        out.write(gzip.compress(f.read(), mtime=0))
    os.remove(tmp)
PY
assets=(-A "$T/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.pelnevio.bibleoffline_pt_ra
P
# android:lStar (API 31) was dropped above for aapt; put it back into ColorStateListItem by its framework id,
# so that core's ColorStateListInflaterCompat finds ColorStateListItem_android_lStar at run time
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e 's/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f,)/$1 0x0101065a,/ and s/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/ and s/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4;\n        public static final int ColorStateListItem_android_lStar = 2;/' {} +
