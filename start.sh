#!/usr/bin/env bash
# Builds MP3Tools and starts it in MicroEmulator's window. The phone's storage is phone/ (git-ignored):
# MicroEmulator's drives are the folders under <user.home>/.microemulator/filesystem.
set -e
cd "$(dirname "$0")"
drives=phone/.microemulator/filesystem
mkdir -p "$drives/a/mobile/audio" "$drives/c/mobile/audio"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeGroupIds=org.microemu
exec java -Duser.home="$PWD/phone" -cp "$(cat target/classpath.txt)" org.microemu.app.Main \
    --impl org.microemu.cldc.file.FileSystem --appclasspath target/mp3tools.jar "$@" MP3Tools
