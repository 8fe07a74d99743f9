#!/bin/sh
# Puts the AARs that maven-dependency-plugin copied to target/aars on the class path (their classes unpacked
# into target/classes, test-scope ones into target/test-classes), then makes R and the packed resources
# (target/resources.ap_, which Robolectric loads) in one aapt run over the app's res and the AARs' res.
set -e
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=""; ASSETS=""; PKGS=""
for aar in $T/aars/*/*.aar; do
    [ -e "$aar" ] || continue
    scope=$(basename "$(dirname "$aar")")
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit 11: a jar holding nothing but META-INF (support-v4's, say)
        [ -e "$jar" ] && { unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    [ "$scope" = test ] && continue
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && ASSETS="$ASSETS -A $d/assets"
    if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
