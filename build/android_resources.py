#!/usr/bin/env python3
"""Unpacks the AARs that Maven listed, compiles the app's and the AARs' resources with Debian's
aapt 1 into <build dir>/res.apk, writes the R classes (the app's, package app's and each library's) to
<build dir>/generated-sources/aapt, puts each AAR's classes on the class path (main AARs into
classes, test-only AARs into aar-test-classes, which surefire adds) and tells Robolectric where res.apk is."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = sys.argv[1] if len(sys.argv) > 1 else 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def listed(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def fix_res(folder):
    """Rewrites the aapt2 spellings that aapt 1 rejects."""
    for root, _, files in os.walk(folder):
        for name in files:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr (?:format="[^"]*" )?(name="android:[^"]+")(?: format="[^"]*")?', r'<attr \1', new)
            new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def unpack(aar, classes_dir):
    """Returns (package, res folder or None) of one AAR and extracts its jars' classes."""
    out = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_res(os.path.join(out, 'res'))
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/')])
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, 'res')
    return package, (res if os.path.isdir(res) and os.listdir(res) else None)


def main():
    main_aars = listed('aars-main.txt')
    test_aars = [a for a in listed('aars-test.txt') if a not in main_aars]
    packages, res_dirs = ['app'], []
    for aar in main_aars:
        package, res = unpack(aar, os.path.join(TARGET, 'classes'))
        packages.append(package)
        if res:
            res_dirs.append(res)
    for aar in test_aars:
        unpack(aar, os.path.join(TARGET, 'aar-test-classes'))
    gen = os.path.join(TARGET, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(TARGET, 'res.apk'),
            '--extra-packages', ':'.join(sorted(set(packages)))]
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=' + os.path.abspath(os.path.join(TARGET, 'res.apk')) + '\n')
    sys.exit(subprocess.call(cmd))


if __name__ == '__main__':
    main()
