#!/bin/sh
# 缺少时安装 Debian 的 aapt 与 framework-res.apk（aapt -I 用）。需要 root（CI 以 root 运行）。
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null 2>&1 \
    || { echo "apt-get install aapt android-framework-res failed" >&2; exit 1; }
fi
