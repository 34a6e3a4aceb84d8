set -e
aar=$1; out=$2
rm -rf "$aar/x" "$aar/merged"; mkdir -p "$aar/x" "$aar/merged"
pk=""; res=""
for f in "$aar"/files/*.aar; do
  n=$(basename "$f" .aar); d="$aar/x/$n"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  [ -d "$d/res" ] && res="$res -S $d/res"
  pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -f "$d/classes.jar" ] && (cd "$aar/merged" && jar xf "$d/classes.jar")
done
rm -rf "$aar/merged/META-INF"; (cd "$aar/merged" && jar cf ../classes.jar .)
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  --extra-packages "${pk#:}" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
