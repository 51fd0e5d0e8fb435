#!/usr/bin/env python3
"""Android part of the Maven build (Maven puts no AAR on a class path, and has no aapt).

Run by exec-maven-plugin in generate-sources with the build directory as its argument:
  - unzips each AAR that dependency:copy-dependencies left in target/aar/main (and the test-only
    ones of target/aar/test) and puts its classes.jar and libs/*.jar into target/classes
    (target/test-classes for test-only AARs);
  - runs Debian's aapt on the app's resources with those of the AARs, which writes the R classes
    to target/generated-sources/r and the resource table to target/resources.ap_;
  - writes the test_config.properties through which Robolectric finds the app.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unzip_aars(aar_dir, out_dir, classes_dir, skip=()):
    """Returns (res folder, package) of each unzipped AAR that has resources."""
    libraries = []
    if not os.path.isdir(aar_dir):
        return libraries
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar') or name in skip:
            continue
        dest = os.path.join(out_dir, name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
                aar.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as classes:
                    for entry in classes.namelist():
                        if not entry.endswith('/') and (not entry.startswith('META-INF/') or entry.endswith('.kotlin_module')):
                            classes.extract(entry, classes_dir)
        assets = os.path.join(dest, 'assets')
        if os.path.isdir(assets):
            shutil.copytree(assets, os.path.join(os.path.dirname(out_dir), 'assets'), dirs_exist_ok=True)
        res = os.path.join(dest, 'res')
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        if os.path.isdir(res) and os.listdir(res) and os.path.isfile(manifest):
            with open(manifest, encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            libraries.append((res, package))
    return libraries


def fix_values(res_dirs, ids_file):
    """aapt 1 needs three fix-ups of the AARs' value files; all their @+id are pre-declared."""
    ids = set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for file in files:
                if not file.endswith('.xml'):
                    continue
                path = os.path.join(root, file)
                with open(path, encoding='utf-8') as f:
                    text = f.read()
                ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', text))
                if os.path.basename(root).startswith('values'):
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
                    fixed = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r'<attr \1', fixed)
                    if fixed != text:
                        with open(path, 'w', encoding='utf-8') as f:
                            f.write(fixed)
    with open(ids_file, 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(ids):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')


def library_r(gen_dir, app_package, packages):
    """Each library's R: empty subclasses of the app's R classes, made non-final."""
    app_r = os.path.join(gen_dir, *app_package.split('.'), 'R.java')
    with open(app_r, encoding='utf-8') as f:
        text = f.read()
    text = text.replace('public static final class', 'public static class')
    with open(app_r, 'w', encoding='utf-8') as f:
        f.write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for package in packages:
        if package == app_package:
            continue
        folder = os.path.join(gen_dir, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for kind in kinds:
                f.write('    public static final class %s extends %s.R.%s {}\n' % (kind, app_package, kind))
            f.write('}\n')


def main():
    target = sys.argv[1]
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    unzipped = os.path.join(target, 'aar', 'unzipped')
    for folder in (classes, test_classes, unzipped):
        os.makedirs(folder, exist_ok=True)
    main_dir = os.path.join(target, 'aar', 'main')
    libraries = unzip_aars(main_dir, unzipped, classes)
    main_aars = set(os.listdir(main_dir)) if os.path.isdir(main_dir) else set()
    unzip_aars(os.path.join(target, 'aar', 'test'), unzipped, test_classes, skip=main_aars)

    ids_res = os.path.join(target, 'aar', 'ids', 'res')
    os.makedirs(os.path.join(ids_res, 'values'), exist_ok=True)
    fix_values([res for res, _ in libraries], os.path.join(ids_res, 'values', 'aar_ids.xml'))

    manifest = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
    with open(manifest, encoding='utf-8') as f:
        app_package = re.search(r'package="([^"]+)"', f.read()).group(1)
    gen = os.path.join(target, 'generated-sources', 'r')
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    assets = os.path.join(target, 'aar', 'assets')
    if os.path.isdir(os.path.join(BASE, 'src', 'main', 'assets')):
        shutil.copytree(os.path.join(BASE, 'src', 'main', 'assets'), assets, dirs_exist_ok=True)
    apk = os.path.join(target, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-S', os.path.join(BASE, 'src', 'main', 'res'),
               '-S', ids_res]
    for res, _ in libraries:
        command += ['-S', res]
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-J', gen, '-F', apk]
    subprocess.run(command, check=True)
    library_r(gen, app_package, sorted({package for _, package in libraries}))

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()
