#!/bin/sh
# Maven generate-sources 步骤（exec-maven-plugin，工作目录为项目根）。无 Android SDK 的构建：
#  - 解开 maven-dependency-plugin 复制到 target/aar/{main,test} 的 AAR；
#    主 AAR 的 classes.jar（及 libs/*.jar）-> target/classes，仅测试用的 AAR -> target/test-classes
#  - aapt：生成本应用与每个带 res/ 的主 AAR 的 R.java，以及 Robolectric 读取的 target/resources.ap_
#  - 写出 Robolectric 的 com/android/tools/test_config.properties
set -e
T=target
sh scripts/install-android-tools.sh
rm -rf $T/aar/x $T/fwx $T/generated-sources/r
mkdir -p $T/aar/x $T/fwx/res/values $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res="-S src/main/res"; pkgs=""
for aar in $T/aar/test/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/x/$n
  unzip -qo "$aar" -d "$d"
  if [ -f "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # 旧支持库 android.support.*（cn.jzvd 依赖）只取类：其资源与 androidx.core 的同名属性格式冲突（aapt 报错）；
  # 与 androidx.core 重复的类也不覆盖（unzip -n），保留 androidx 的版本
  case $p in android.support.*) o=-n; rm -rf "$d/res";; *) o=-o;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q $o "$j" -d "$out"; fi
  done
  if [ "$out" = $T/classes ] && [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # aapt2 专有写法转为 aapt1：<id name="x"/> 即 <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$p"
  fi
done
# Debian 的 framework-res.apk 是 API 29；声明 AAR 用到的较新公开属性（id 由 API 固定）。
echo '<manifest package="android"/>' > $T/fwx/AndroidManifest.xml
cat > $T/fwx/res/values/attrs.xml <<X
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
aapt package -f -x -M $T/fwx/AndroidManifest.xml -S $T/fwx/res -F $T/fwx.apk
# 资源包路径 apps/__UNI__.../ 以下划线开头：去掉 aapt 默认忽略规则里的 <dir>_*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
  --ignore-assets '!.svn:!.git:.*:!CVS:!thumbs.db:!picasa.ini:!*~' \
  -I $T/fwx.apk -I /usr/share/android-framework-res/framework-res.apk \
  ${pkgs:+--extra-packages ${pkgs#:}} -J $T/generated-sources/r -F $T/resources.ap_ > $T/aapt.log 2>&1 \
  || { cat $T/aapt.log; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lannevio.uniapp
P
