#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by exec-maven-plugin in generate-sources).

- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
- copies each AAR's res/ with the two fixes aapt v1 needs, and its assets;
- runs aapt to link the app's and the libraries' resources into target/android/resources.ap_ and R.java files;
- writes Robolectric's test_config.properties.
Usage: prepare_android.py <project dir> <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE_DIR = os.path.join('ru', 'prilalix', 'app')


def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                tmp = os.path.join(dest, '.jar-tmp')
                os.makedirs(tmp, exist_ok=True)
                path = z.extract(name, tmp)
                with zipfile.ZipFile(path) as jar:
                    for entry in jar.namelist():
                        # META-INF/*.kotlin_module lets kotlinc find the libraries' top-level functions.
                        if not re.match(r'META-INF/([^/]+\.(SF|RSA|DSA)|MANIFEST\.MF)$', entry):
                            jar.extract(entry, dest)
                shutil.rmtree(tmp)


def copy_res(aar, res_root, assets_dir):
    """Returns (res dir or None, package name)."""
    name = os.path.splitext(os.path.basename(aar))[0]
    out = os.path.join(res_root, name)
    package = None
    has_res = False
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        for entry in z.namelist():
            if entry.endswith('/'):
                continue
            if entry.startswith('res/'):
                has_res = True
                target = os.path.join(out, entry[len('res/'):])
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = z.read(entry)
                if entry.endswith('.xml') and '/values' in entry:
                    text = data.decode('utf-8')
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                    text = '\n'.join(l for l in text.split('\n') if '<attr name="android:lStar"' not in l)
                    data = text.encode('utf-8')
                with open(target, 'wb') as f:
                    f.write(data)
            elif entry.startswith('assets/'):
                target = os.path.join(assets_dir, entry[len('assets/'):])
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with open(target, 'wb') as f:
                    f.write(z.read(entry))
    return (out if has_res else None), package


def main():
    project, target = sys.argv[1], sys.argv[2]
    android = os.path.join(target, 'android')
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    stamp = os.path.join(android, 'unpacked.stamp')
    res_root = os.path.join(android, 'res')
    assets_dir = os.path.join(android, 'assets')
    main_aars = sorted(os.path.join(android, 'aar-main', f) for f in os.listdir(os.path.join(android, 'aar-main')))
    test_dir = os.path.join(android, 'aar-test')
    test_aars = sorted(os.path.join(test_dir, f) for f in os.listdir(test_dir)) if os.path.isdir(test_dir) else []

    res_dirs, packages = [], []
    if not os.path.exists(stamp) or not os.path.isdir(classes):
        shutil.rmtree(res_root, ignore_errors=True)
        shutil.rmtree(assets_dir, ignore_errors=True)
        os.makedirs(assets_dir, exist_ok=True)
        for aar in main_aars:
            unpack_jars(aar, classes)
        for aar in test_aars:
            unpack_jars(aar, test_classes)
    for aar in main_aars:
        if not os.path.exists(stamp):
            res, package = copy_res(aar, res_root, assets_dir)
        else:
            with zipfile.ZipFile(aar) as z:
                package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)
            res = os.path.join(res_root, os.path.splitext(os.path.basename(aar))[0])
            res = res if os.path.isdir(res) else None
        if res:
            res_dirs.append(res)
        packages.append(package)
    open(stamp, 'w').close()

    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    r_dir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(android, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK_RES, '-S', os.path.join(project, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-A', assets_dir, '--extra-packages', ':'.join(sorted(set(packages))),
            '-J', r_dir, '-F', apk]
    subprocess.run(cmd, check=True)
    # The first commit's ru/prilalix/app/R.java is kept with its numeric ids (res/values/public.xml pins them).
    os.remove(os.path.join(r_dir, APP_PACKAGE_DIR, 'R.java'))

    config_dir = os.path.join(android, 'test-config', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                % (manifest, apk, assets_dir))


if __name__ == '__main__':
    main()
