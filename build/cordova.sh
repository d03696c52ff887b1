#!/bin/sh
# fetches the Cordova host (npm package cordova-android) whose framework sources the build compiles
set -e
cd "$(dirname "$0")/.."
V=10.1.2
[ -f target/cordova/$V ] && exit 0
rm -rf target/cordova; mkdir -p target/cordova; cd target/cordova
npm pack cordova-android@$V --silent >/dev/null
tar xzf cordova-android-$V.tgz package/framework/src
touch $V
