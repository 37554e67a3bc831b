#!/usr/bin/env python3
"""Links the app's resources with those of the AndroidX and Material AARs (run by Maven in generate-sources).

1. Unpacks each AAR that Maven copied to target/aar, and puts its classes.jar (and libs/*.jar) into target/classes, so they are on the compile and test
   class path; the classes of the AARs only the tests use (target/aar-test) go to target/aar-test-classes.
2. Writes an aapt2 --stable-ids file from the resource-id holder classes in src/main/java (every field set to a
   0x7fTTEEEE literal, in hex or decimal), so that the generated R classes and the holders agree on every number.
3. Compiles src/main/res and each AAR's res/ with aapt2 and links them against framework-res.apk into
   target/res/res.apk, writing R.java for the app's packages and every library's package.
4. Points Robolectric at the linked resources (com/android/tools/test_config.properties on the test class path).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.calralia.mobile.syncapp.enterprise"
APP_R_PACKAGES = ["org.dmfs.caldav.lib", "org.dmfs.carddav.lib", "org.dmfs.tasks", "com.taltevel.smoothsetup"]
# type byte of a 0x7fTTEEEE id -> resource type, as the holders use them; styles are left out (their fields carry
# '_' where the resource names carry '.')
TYPES = {0x03: "array", 0x05: "bool", 0x06: "color", 0x08: "drawable", 0x09: "id", 0x0a: "integer", 0x0d: "menu",
	0x0f: "plurals", 0x10: "raw", 0x11: "string", 0x14: "xml"}

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
# written beside their final place and swapped in at the end, so that a build reading them never sees them half-made
final_res, final_gen = os.path.join(target, "res"), os.path.join(target, "generated-sources", "r")
res_out, gen = "%s.%d" % (final_res, os.getpid()), "%s.%d" % (final_gen, os.getpid())
classes = os.path.join(target, "classes")
for d in (res_out, gen):
	shutil.rmtree(d, ignore_errors=True)
	os.makedirs(d)
os.makedirs(classes, exist_ok=True)


def aapt2(*args):
	run = subprocess.run(["aapt2", *args], capture_output=True, text=True)
	if run.returncode != 0:
		shutil.rmtree(res_out, ignore_errors=True)
		shutil.rmtree(gen, ignore_errors=True)
		sys.exit("aapt2 %s failed:\n%s%s" % (args[0], run.stdout, run.stderr))


# 1. the AARs' classes, 3. their resources
lib_packages, overlays = [], []
for archive in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
	aar = archive[:-4]
	shutil.rmtree(aar, ignore_errors=True)
	with zipfile.ZipFile(archive) as z:
		z.extractall(aar)
	for jar in [os.path.join(aar, "classes.jar")] + sorted(glob.glob(os.path.join(aar, "libs", "*.jar"))):
		if os.path.isfile(jar):
			with zipfile.ZipFile(jar) as z:
				z.extractall(classes, [n for n in z.namelist() if n.endswith(".class") and not n.startswith("META-INF")])
	manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
	lib_packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
	if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
		out = os.path.join(res_out, os.path.basename(aar) + ".zip")
		aapt2("compile", "--dir", os.path.join(aar, "res"), "-o", out)
		overlays.append(out)

for archive in glob.glob(os.path.join(target, "aar-test", "*.aar")):
	with zipfile.ZipFile(archive) as aar, zipfile.ZipFile(aar.open("classes.jar")) as z:
		z.extractall(os.path.join(target, "aar-test-classes"), [n for n in z.namelist() if n.endswith(".class") and not n.startswith("META-INF")])

# 2. stable ids from the holders
ids = {}
for path in glob.glob(os.path.join(root, "src", "main", "java", "**", "*.java"), recursive=True):
	code = re.sub(r"/\*.*?\*/|//[^\n]*", "", open(path, encoding="utf-8").read(), flags=re.S)
	for name, value in re.findall(r"\b([A-Za-z_]\w*)\s*=\s*(0x7[fF][0-9a-fA-F]{6}|21\d{8})\b", code):
		value = int(value, 0)
		kind = TYPES.get(value >> 16 & 0xff)
		if kind and value >> 24 == 0x7f:
			ids["%s:%s/%s" % (APP_PACKAGE, kind, name)] = "0x%08x" % value
stable = os.path.join(res_out, "stable-ids.txt")
with open(stable, "w") as f:
	f.writelines("%s = %s\n" % item for item in sorted(ids.items()))

app_res = os.path.join(root, "src", "main", "res")
if os.path.isdir(app_res):
	out = os.path.join(res_out, "app.zip")
	aapt2("compile", "--dir", app_res, "-o", out)
	overlays.append(out)

manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
apk = os.path.join(res_out, "res.apk")
link = ["link", "-I", FRAMEWORK, "--manifest", manifest, "--auto-add-overlay", "--no-version-vectors", "--java", gen,
	"--custom-package", APP_PACKAGE, "--extra-packages", ":".join(APP_R_PACKAGES + sorted(set(lib_packages))),
	"--stable-ids", stable, "-o", apk]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
	link += ["-A", assets]
for o in overlays:
	link += ["-R", o]
aapt2(*link)

for new, final in ((res_out, final_res), (gen, final_gen)):
	if os.path.isdir(final):
		os.rename(final, new + ".old")
	os.rename(new, final)
	shutil.rmtree(new + ".old", ignore_errors=True)
apk = os.path.join(final_res, "res.apk")

# 4. Robolectric's view of the linked app
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
	f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n"
		% (apk, manifest, assets, APP_PACKAGE))
