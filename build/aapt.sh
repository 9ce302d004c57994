#!/bin/bash
# Puts the AARs' classes on the class path and links the app's res with theirs into target/res.apk
# with Debian's aapt, which writes the libraries' R classes to target/generated-sources/aapt.
set -e
t=target
rm -rf $t/aar-x $t/aar-test-x $t/generated-sources/aapt
mkdir -p $t/aar-x/ids/values $t/aar-test-x $t/generated-sources/aapt $t/classes $t/test-classes
for a in $t/aar/*.aar $t/aar-test/*.aar; do
    d=$t/aar-x/$(basename $a .aar)
    out=$t/classes
    case $a in $t/aar-test/*) d=$t/aar-test-x/$(basename $a .aar) out=$t/test-classes ;; esac
    unzip -qo $a -d $d
    [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
done
# aapt v1 reads no aapt2-isms: <id name=".."/>, format= on android: attrs in styleables, forward @id/ references
find $t/aar-x -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_.]+' $t/aar-x/*/res src/main/res | sed 's/.*\///' | sort -u |
        sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > $t/aar-x/ids/values/ids.xml
# dependents before their dependencies
res=() packages=()
for n in material exoplayer-ui appcompat fragment activity glide; do
    for d in $t/aar-x/$n-[0-9]*; do [ -d $d/res ] && res+=(-S $d/res); done
done
for d in $t/aar-x/*; do
    case " ${res[*]} " in *" $d/res "*) ;; *) [ -d $d/res ] && res+=(-S $d/res) ;; esac
    [ -s $d/R.txt ] && packages+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $t/aar-x/ids/ "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/aapt \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/res.apk
# the checked-in R classes keep their ids
rm $t/generated-sources/aapt/com/lanrilio/maxiptv/R.java $t/generated-sources/aapt/androidx/recyclerview/R.java
