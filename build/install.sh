#!/bin/sh
# installs what the build needs beside Maven and npm: Debian's aapt and the framework resources it compiles against
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
