#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

  python3 build/android-prep.py <project dir> <build dir>

1. Unpacks each AAR that maven-dependency-plugin copied to <build>/aar/main and <build>/aar/test: the classes of
   its classes.jar and libs/*.jar go to <build>/classes (test-only AARs to <build>/test-classes), which are on
   the compilers' and Surefire's class paths; its res/ is kept for aapt.
2. Runs Debian's aapt over src/main/res and the AARs' res against framework-res.apk: the resource package
   <build>/resources.ap_ and the symbol table, from which it writes com.valtemex.hsing.R, the R classes of the
   other R packages that the sources import and the AARs' own R classes into <build>/generated-sources/android.
3. Writes com/android/tools/test_config.properties, which Robolectric reads to find the manifest and resources.
"""
import os, re, shutil, subprocess, sys, zipfile

APP_PACKAGE = 'com.valtemex.hsing'
EXTRA_PACKAGES = ['io.agora.rtc', 'butterknife', 'com.km.wekara', 'com.facebook']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

project, build = sys.argv[1], sys.argv[2]
classes = os.path.join(build, 'classes')
test_classes = os.path.join(build, 'test-classes')
unpacked = os.path.join(build, 'aar-unpacked')
generated = os.path.join(build, 'generated-sources', 'android')


def unpack(aar, into):
    """Unpacks one AAR; returns (its res directory or None, its manifest package)."""
    name = os.path.basename(aar)[:-4]
    home = os.path.join(unpacked, name)
    stamp = os.path.join(home, '.stamp2-' + os.path.basename(os.path.normpath(into)))
    with zipfile.ZipFile(aar) as z:
        if not os.path.exists(stamp):
            z.extractall(home)
            jars = [os.path.join(home, n) for n in z.namelist()
                    if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for jar in jars:
                with zipfile.ZipFile(jar) as j:
                    for n in j.namelist():
                        # .kotlin_module files let kotlinc see the libraries' top-level functions
                        if (n.endswith('.class') and not n.startswith('META-INF/')) or n.endswith('.kotlin_module'):
                            j.extract(n, into)
            fix_values(os.path.join(home, 'res'))
            open(stamp, 'w').close()
    manifest = open(os.path.join(home, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(home, 'res')
    return (res if os.path.isdir(res) and os.listdir(res) else None), package, home


def fix_values(res):
    """Rewrites two forms of newer values XML that aapt1 refuses, and declares the ids that layouts name
    before any file creates them (aapt2 allows that, aapt1 doesn't)."""
    if not os.path.isdir(res):
        return
    ids = set()
    for folder in os.listdir(res):
        if folder.startswith('layout'):
            for f in os.listdir(os.path.join(res, folder)):
                ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', open(os.path.join(res, folder, f), encoding='utf-8').read()))
    if ids:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'aapt1-ids.xml'), 'w', encoding='utf-8') as f:
            f.write('<resources>\n%s</resources>\n' % ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'(<declare-styleable[^>]*>.*?</declare-styleable>)',
                           lambda m: re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>',
                                            m.group(1)), fixed, flags=re.S)
            if fixed != text:
                open(path, 'w', encoding='utf-8').write(fixed)


def aars(folder):
    folder = os.path.join(build, 'aar', folder)
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith('.aar')) if os.path.isdir(folder) else []


os.makedirs(classes, exist_ok=True)
os.makedirs(test_classes, exist_ok=True)
main = aars('main')
main_names = {os.path.basename(a) for a in main}
res_dirs, libraries = [], {}
for aar in main:
    res, package, home = unpack(aar, classes)
    if res:
        res_dirs.append(res)
    libraries[package] = home
for aar in aars('test'):
    if os.path.basename(aar) not in main_names:
        unpack(aar, test_classes)

symbols_dir = os.path.join(build, 'aapt-symbols')
os.makedirs(symbols_dir, exist_ok=True)
manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest, '-I', FRAMEWORK,
       '-J', symbols_dir, '--output-text-symbols', symbols_dir, '-F', os.path.join(build, 'resources.ap_'),
       '-S', os.path.join(project, 'src', 'main', 'res')]
for res in res_dirs:
    cmd += ['-S', res]
assets = os.path.join(project, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)


def read_symbols(path):
    """R.txt lines by (type, name), in file order."""
    table = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, table, keys):
    """Writes package.R with the given symbols, their values taken from the app's table."""
    by_type = {}
    for key in keys:
        if key in table:
            by_type.setdefault(key[0], []).append(key[1])
    folder = os.path.join(generated, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    out = ['/* Made by build/android-prep.py from aapt\'s symbol table. */\npackage %s;\n\npublic final class R {\n' % package]
    for kind in sorted(by_type):
        out.append('\tpublic static final class %s {\n' % kind)
        for name in by_type[kind]:
            java_type, value = table[(kind, name)]
            out.append('\t\tpublic static final %s %s = %s;\n' % (java_type, name, value.replace('{', '{ ').replace('}', ' }')
                                                                  if java_type == 'int[]' else value))
        out.append('\t}\n')
    out.append('}\n')
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write(''.join(out))


# The app's R and the R packages that the sources import hold every symbol; each library's R holds its own (from
# the R.txt in its AAR), with the values of the app's table, as the Android build does.
table = read_symbols(os.path.join(symbols_dir, 'R.txt'))
if os.path.isdir(generated):
    shutil.rmtree(generated)
for package in [APP_PACKAGE] + EXTRA_PACKAGES:
    write_r(package, table, list(table))
for package, home in sorted(libraries.items()):
    if package not in EXTRA_PACKAGES and os.path.exists(os.path.join(home, 'R.txt')):
        write_r(package, table, list(read_symbols(os.path.join(home, 'R.txt'))))

config = os.path.join(test_classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, os.path.join(build, 'resources.ap_'), APP_PACKAGE))
