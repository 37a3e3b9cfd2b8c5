#!/usr/bin/env bash
# One-time machine setup (root): Debian's aapt + framework-res.apk, unzip (used by tools/aapt.sh) and the DejaVu fonts
# (the app's fonts in src/main/assets are copies of them). Installs only when something is missing.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || ! command -v unzip >/dev/null || [ ! -d /usr/share/fonts/truetype/dejavu ]; then
  SUDO=""; if [ "$(id -u)" != 0 ]; then SUDO=sudo; fi
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q aapt android-framework-res unzip fonts-dejavu-core
fi
