#!/usr/bin/env bash
# Lays out a JEUS home in DIR with the stand-ins of stubs/ for JEUS's main classes, compiled with the
# JDK's javac: lib/system/jeus.jar (Server, DomainAdminServer, ConsoleMain, AppCompiler),
# lib/system/jeus-launcher.jar (the two launchers) and lib/system/jeus-nodemanager.jar (JeusNodeManager).
set -euo pipefail
if [ $# -ne 1 ]; then
	echo "usage: $0 DIR" >&2
	exit 1
fi
bin=${JAVA_HOME:+$JAVA_HOME/bin/}
stubs=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/lib/system"
system=$(cd "$1/lib/system" && pwd)
classes=$(mktemp -d)
trap 'rm -rf "$classes"' EXIT
cd "$stubs"
"${bin}javac" -d "$classes" $(find jeus -name '*.java')
cd "$classes"
"${bin}jar" cf "$system/jeus.jar" jeus/server jeus/tool
"${bin}jar" cf "$system/jeus-launcher.jar" jeus/launcher
"${bin}jar" cf "$system/jeus-nodemanager.jar" jeus/nodemanager
