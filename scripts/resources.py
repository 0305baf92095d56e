#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' jars on the class paths and runs Debian's aapt.

The classes in the classes.jar and libs/*.jar of target/aar/main/*.aar are extracted into target/classes,
those of target/aar/test/*.aar into target/test-classes, since Maven leaves .aar files off its class paths. Every library's res/ is copied and
rewritten where aapt v1 rejects newer forms, then aapt packages src/main/res with them into
target/aapt/resources.ap_ and writes R.java for the app and each library package. Robolectric finds the
apk through com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
main = os.path.join(root, "src", "main")
aapt_dir = os.path.join(target, "aapt")
apk = os.path.join(aapt_dir, "resources.ap_")
gen = os.path.join(target, "generated-sources", "r")


def newest(paths):
    t = 0
    for p in paths:
        for dirpath, _, files in os.walk(p):
            for f in files:
                t = max(t, os.path.getmtime(os.path.join(dirpath, f)))
    return t


def unpack(aars, dest):
    """Extracts each AAR into a folder beside it and the classes of its jars into dest."""
    os.makedirs(dest, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(aars, "*.aar"))):
        folder = aar[:-4]
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder, [n for n in z.namelist() if n == "classes.jar" or n == "AndroidManifest.xml"
                                  or n.startswith("res/") or (n.startswith("libs/") and n.endswith(".jar"))])
        for jar in [os.path.join(folder, "classes.jar")] + sorted(glob.glob(os.path.join(folder, "libs", "*.jar"))):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(dest, [n for n in z.namelist() if not n.startswith("META-INF/")])


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
ID_TAG = re.compile(r'<id\s+name=')
STYLEABLE = re.compile(r'<declare-styleable\b.*?</declare-styleable>', re.S)
ANDROID_ATTR = re.compile(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"')
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>')
LAYOUT_ID = re.compile(r'"@id/')


def rewrite(res_dirs, out):
    """Copies each res dir to out/N with the forms aapt v1 rejects rewritten."""
    macros = {}
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            for name, value in MACRO.findall(open(f, encoding="utf-8").read()):
                macros[name] = value.strip()
    use = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    copies = []
    for i, res in enumerate(res_dirs):
        dst = os.path.join(out, str(i))
        shutil.copytree(res, dst)
        copies.append(dst)
        for f in glob.glob(os.path.join(dst, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            new = use.sub(lambda m: macros[m.group(1)], MACRO.sub("", text))
            kind = os.path.basename(os.path.dirname(f))
            if kind.startswith("values"):
                new = ID_TAG.sub('<item type="id" name=', new)
                new = STYLEABLE.sub(lambda m: ANDROID_ATTR.sub(r'<attr name="\1"', m.group(0)), new)
                new = FRACTION_DIMEN.sub(r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
            elif kind.startswith("layout"):
                new = LAYOUT_ID.sub('"@+id/', new)
            if new != text:
                open(f, "w", encoding="utf-8").write(new)
    return copies


def package_of(manifest):
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def run_aapt():
    lib_res = []
    for aar in sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar"))):
        aar = aar[:-4]
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and os.listdir(res):
            lib_res.append((res, package_of(os.path.join(aar, "AndroidManifest.xml"))))
    work = os.path.join(aapt_dir, "res")
    shutil.rmtree(work, ignore_errors=True)
    copies = rewrite([r for r, _ in lib_res], work)
    packages = sorted({p for _, p in lib_res if p})
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "-J", gen, "-M", os.path.join(main, "AndroidManifest.xml"),
           "-S", os.path.join(main, "res")]
    for c in copies:
        cmd += ["-S", c]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(packages),
            "-I", os.path.join(aapt_dir, "android-all-14.jar"), "-F", apk]
    if os.path.isdir(os.path.join(main, "assets")):
        cmd += ["-A", os.path.join(main, "assets")]
    subprocess.run(cmd, check=True)


def main_step():
    stamp = os.path.join(aapt_dir, "stamp")
    inputs = [os.path.join(main, "res"), os.path.join(main, "AndroidManifest.xml"), os.path.join(target, "aar"),
              os.path.abspath(__file__)]
    up_to_date = os.path.exists(stamp) and os.path.getmtime(stamp) >= max(
        newest(inputs[:1] + inputs[2:3]), *(os.path.getmtime(p) for p in (inputs[1], inputs[3])))
    if not up_to_date or not os.path.isdir(gen):
        unpack(os.path.join(target, "aar", "main"), os.path.join(target, "classes"))
        unpack(os.path.join(target, "aar", "test"), os.path.join(target, "test-classes"))
        run_aapt()
        open(stamp, "w").close()
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(main, "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.obdezo.clipboard\n")
        if os.path.isdir(os.path.join(main, "assets")):
            f.write("android_merged_assets=%s\n" % os.path.join(main, "assets"))


if __name__ == "__main__":
    main_step()
