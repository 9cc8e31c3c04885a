#!/bin/bash
# Compiles src/main/res and links it with the manifest into target/app.ap_,
# giving every resource the id that R.java holds (R.java stays the app's one R class).
set -e
out=target/res
mkdir -p $out
awk '/public static final class/ { type = $5 }
	/public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ && type != "styleable" {
		id = $7; sub(";", "", id)
		printf "com.telvivo.brw:%s/%s = 0x%08x\n", type, $5, id
	}' src/main/java/com/telvivo/brw/R.java > $out/stable-ids.txt
rm -f $out/compiled.zip
aapt2 compile --dir src/main/res -o $out/compiled.zip
aapt2 link -o target/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
	--manifest src/main/AndroidManifest.xml --stable-ids $out/stable-ids.txt \
	--auto-add-overlay $out/compiled.zip
