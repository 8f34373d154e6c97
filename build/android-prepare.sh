#!/usr/bin/env bash
# Smartlink: Android build steps that Maven has no plugin for. Called by exec-maven-plugin in generate-sources:
#   android-prepare.sh <project.basedir> <project.build.directory>
# Inputs (written just before by maven-dependency-plugin:build-classpath, in Maven resolution order):
#   target/aar/main.classpath  AARs of compile+runtime scope (transitive)
#   target/aar/test.classpath  AARs of test scope only (e.g. androidx.test:monitor from Robolectric)
# Does:
#   1. target/included-src/{main,test}/java = symlink mirror of src/{main,test}/java minus build/excluded-sources.txt
#      (the pom points <sourceDirectory>/<testSourceDirectory> there, so javac AND kotlinc skip excluded files)
#   2. explodes every AAR to target/aar/<name>/ and unzips its classes.jar (+ libs/*.jar) into
#      target/classes (main AARs) or target/test-classes (test-only AARs) -> on every classpath
#   3. aapt: R.java for the app package and every AAR package that has resources (same run => same ids),
#      plus target/app-resources.ap_ (resources.arsc + compiled res) for Robolectric.
set -euo pipefail
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_DIR=$OUT/aar

# ---- 1. source mirror with exclusions -------------------------------------------------
rm -rf "$OUT/included-src"
for set in main test; do
  mkdir -p "$OUT/included-src/$set"
  if [ -d "$BASE/src/$set/java" ]; then cp -as "$BASE/src/$set/java" "$OUT/included-src/$set/java"; else mkdir -p "$OUT/included-src/$set/java"; fi
done
if [ -f "$BASE/build/excluded-sources.txt" ]; then
  # one path (or glob) per line, relative to the project dir, e.g. src/main/java/com/x/Foo.kt ; '#' comments
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/excluded-sources.txt" | while IFS= read -r p; do
    [ -n "$p" ] || continue
    case "$p" in src/main/java/*|src/test/java/*) ;; *) echo "excluded-sources.txt: ignoring '$p' (must start with src/main/java/ or src/test/java/)" >&2; continue;; esac
    rel=${p#src/}                       # main/java/...
    # shellcheck disable=SC2086  (globs allowed)
    for f in "$OUT/included-src/"$rel; do rm -rf "$f"; done
  done
fi

# ---- 2. explode AARs, put their classes on the classpath -------------------------------
fix_res() { # make aapt2-era AAR values readable by aapt (v1)
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt2 resolves forward @id/ references inside a layout, aapt does not: make them @+id/
  find "$1/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
explode() { # <aar file> -> prints exploded dir
  local aar=$1 g name d
  g=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")   # last segment of groupId
  name=$g.$(basename "$aar" .aar)
  d=$AAR_DIR/$name
  if [ ! -f "$d/.exploded" ] || [ "$(cat "$d/.exploded")" != "$aar" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    fix_res "$d"
    echo "$aar" > "$d/.exploded"
  fi
  echo "$d"
}
unpack_classes() { # <exploded dir> <classes dir>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  # a module-info.class in target/classes would turn javac's compile into a modular one
  rm -rf "$2/module-info.class" "$2/META-INF/versions" "$2/META-INF/MANIFEST.MF"
}
read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

mkdir -p "$OUT/classes" "$OUT/test-classes"
RES_ARGS=()
declare -A PKGS=()   # library package -> its R.txt file(s)
while IFS= read -r aar; do
  d=$(explode "$aar")
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS[$pkg]="${PKGS[$pkg]:-} $d/R.txt"
  fi
done < <(read_list "$AAR_DIR/main.classpath")
# AppAuth 0.7.1 names the support library's customtabs package: point it at androidx.browser's (same classes)
if [ -d "$OUT/classes/net/openid/appauth" ]; then
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASE/build/RelocateClasses.java" "$OUT/classes/net/openid/appauth" \
    android/support/customtabs/ androidx/browser/customtabs/
fi
while IFS= read -r aar; do
  d=$(explode "$aar")
  unpack_classes "$d" "$OUT/test-classes"
done < <(read_list "$AAR_DIR/test.classpath")

# ---- 3. aapt ------------------------------------------------------------------------------
# One aapt run compiles app + library resources into one table. It writes the app's R.java (all
# resources, final ids) and R.txt; library R classes are then generated from each AAR's own R.txt
# with the ids looked up in the app's R.txt, so library code sees exactly the ids in the apk.
# (aapt's --extra-packages would do the same but copies ALL resources into every package: 60 MB of java.)
R_DIR=$OUT/generated-sources/r
# skip aapt when nothing changed (keeps R.java timestamps, so javac need not recompile everything)
STAMP=$( { find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" \
             -printf '%p %T@ %s\n' 2>/dev/null | sort; printf '%s\n' "${RES_ARGS[@]}" "${PKGS[@]}"; } | md5sum | cut -d' ' -f1)
if [ -f "$OUT/r-txt/stamp" ] && [ "$(cat "$OUT/r-txt/stamp")" = "$STAMP" ] && [ -f "$OUT/app-resources.ap_" ]; then
  echo "aapt: resources up to date"
  exit 0
fi
rm -rf "$R_DIR" "$OUT/r-txt"; mkdir -p "$R_DIR" "$OUT/r-txt"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
(set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$R_DIR" --output-text-symbols "$OUT/r-txt" \
  -F "$OUT/app-resources.ap_")

for pkg in "${!PKGS[@]}"; do
  dir=$R_DIR/${pkg//.//}
  mkdir -p "$dir"
  # shellcheck disable=SC2086  (list of R.txt files)
  awk 'FNR==NR { ids[$2" "$3]=$0; next }
       { k=$2" "$3; if ((k in ids) && !(k in seen)) { seen[k]=1; print ids[k] } }  # undefined symbols are dropped
      ' "$OUT/r-txt/R.txt" ${PKGS[$pkg]} \
  | sort -s -k2,2 \
  | awk -v pkg="$pkg" '
      BEGIN { print "/* generated by android-prepare.sh from R.txt */\npackage " pkg ";\n\npublic final class R {" }
      { if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur = $2 }
        if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); print "    public static int[] " $3 " = " v ";" }
        else print "    public static int " $3 " = " $4 ";" }
      END { if (cur != "") print "  }"; print "}" }' > "$dir/R.java"
done
echo "$STAMP" > "$OUT/r-txt/stamp"
