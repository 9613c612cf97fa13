#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources): unpacks each AAR that
copy-dependencies put in target/aars (classes.jar into target/classes, res/ for
aapt), runs Debian's aapt over src/main/res with the AARs' res as overlays, and
writes Robolectric's test_config.properties for the binary resource mode."""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
aar_res = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "aapt")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
res = os.path.join(root, "src", "main", "res")
assets = os.path.join(root, "src", "main", "assets")
# Packages of the project's own code that use an R of their own.
own_packages = ["com.evtetec.id.android", "com.evtetec.dtss.unid"]

os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        names = aar.namelist()
        stamp = os.path.join(target, "aar-stamps", name)
        if not os.path.exists(stamp):
            for entry in names:
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar_path = os.path.join(target, "aar-jars", name + "-" + os.path.basename(entry))
                    os.makedirs(os.path.dirname(jar_path), exist_ok=True)
                    with open(jar_path, "wb") as out:
                        out.write(aar.read(entry))
                    with zipfile.ZipFile(jar_path) as jar:
                        for member in jar.namelist():
                            if not member.startswith("META-INF/"):
                                jar.extract(member, classes)
            os.makedirs(os.path.dirname(stamp), exist_ok=True)
            open(stamp, "w").close()
        if any(n.startswith("res/") and not n.endswith("/") for n in names):
            out = os.path.join(aar_res, name[:-4])
            if not os.path.isdir(out):
                for entry in names:
                    if entry.startswith("res/"):
                        aar.extract(entry, out)
            res_dirs.append(os.path.join(out, "res"))
            package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
            packages.append(package)

os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", res]
for d in res_dirs:
    command += ["-S", d]
if os.path.isdir(assets):
    command += ["-A", assets]
command += ["-I", framework, "-J", gen, "-F", apk,
            "--extra-packages", ":".join(packages + own_packages)]
subprocess.run(command, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_merged_assets=%s\n" % assets)
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_custom_package=com.evtetec.disneylife\n")
