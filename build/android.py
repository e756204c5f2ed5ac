# Called by Maven (antrun) after dependency:build-classpath: unpacks the AARs onto the class paths,
# compiles the resources with aapt and writes R for the app and for each library package.
import glob, os, re, subprocess, sys, zipfile

T = 'target'
MANIFEST = 'src/main/AndroidManifest.xml'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aars(name):
    with open(os.path.join(T, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes):
    out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    if not os.path.exists(out + '/.done'):
        if 'OneSignal' in aar:  # compiled against android.support: rewritten to androidx first
            os.makedirs(T + '/jetified', exist_ok=True)
            subprocess.run(['java', '-cp', sys.argv[1], 'build/Jetify.java', aar, T + '/jetified/o.aar'], check=True)
            aar = T + '/jetified/o.aar'
        zipfile.ZipFile(aar).extractall(out)
        for jar in [out + '/classes.jar'] + glob.glob(out + '/libs/*.jar'):
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(classes)
        open(out + '/.done', 'w').close()
    return out


main = aars('aars.txt')
dirs = [unpack(a, T + '/classes') for a in main]
for a in aars('test-aars.txt'):
    if a not in main:
        unpack(a, T + '/test-classes')

res = ['src/main/res'] + [d + '/res' for d in dirs if os.path.isdir(d + '/res') and os.listdir(d + '/res')]
inputs = [MANIFEST] + glob.glob('src/main/res/**', recursive=True) + [os.path.join(T, 'aars.txt')]
apk = os.path.abspath(T + '/resources.ap_')
gen = T + '/generated-sources/r'
if not os.path.exists(apk) or max(map(os.path.getmtime, inputs)) > os.path.getmtime(apk):
    # aapt 1 rejects forward references to ids in MaterialDrawer's layouts: declare every id first.
    ids = set()
    for r in res:
        for x in glob.glob(r + '/layout*/*.xml'):
            ids.update(re.findall(r'@\+id/(\w+)', open(x, encoding='utf-8').read()))
    os.makedirs(T + '/ids/values', exist_ok=True)
    with open(T + '/ids/values/ids.xml', 'w') as f:
        f.write('<resources>%s</resources>' % ''.join('<item type="id" name="%s"/>' % i for i in sorted(ids)))
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', MANIFEST, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '--output-text-symbols', T]
    for r in res + [T + '/ids']:
        cmd += ['-S', r]
    for d in dirs:
        if os.path.isdir(d + '/assets'):
            cmd += ['-A', d + '/assets']
    subprocess.run(cmd, check=True)

    # Each library's R holds the names of its own R.txt, with the values aapt gave them.
    values = {}
    for line in open(T + '/R.txt'):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        values[typ, name] = (kind, value)
    packages = {}
    for d in dirs:
        if os.path.exists(d + '/R.txt'):
            pkg = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1)
            names = packages.setdefault(pkg, {})
            for line in open(d + '/R.txt'):
                typ, name = line.split(' ')[1:3]
                names.setdefault(typ, set()).add(name)
    for pkg, names in packages.items():
        out = ['package %s;\npublic final class R {' % pkg]
        for typ in sorted(names):
            out.append('public static final class %s {' % typ)
            for name in sorted(names[typ]):
                if (typ, name) in values:
                    kind, value = values[typ, name]
                    out.append('public static final %s %s = %s;' % (kind, name, value))
            out.append('}')
        out.append('}')
        path = os.path.join(gen, pkg.replace('.', '/'))
        os.makedirs(path, exist_ok=True)
        with open(path + '/R.java', 'w') as f:
            f.write('\n'.join(out))

config = T + '/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
with open(config + '/test_config.properties', 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalsarex.Jobs\n'
            % (os.path.abspath(MANIFEST), apk))
