#!/usr/bin/env python3
"""Lays out the Equinox runtime that starts this bundle (run by the Maven build in 'package').

  runtime.py RUNTIME_DIR PROJECT_BUNDLE...

RUNTIME_DIR/plain holds the runtime dependencies as Maven copied them. Jars without an OSGi manifest are
wrapped with bnd (RUNTIME_DIR/bnd.jar) under the symbolic names BIRT's manifests require; all bundles end up
in RUNTIME_DIR/bundles, and RUNTIME_DIR/configuration/config.ini lists them with the project's own bundles.
"""
import concurrent.futures
import os
import re
import shutil
import subprocess
import sys
import zipfile

START = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@4:start'}
NOT_LISTED = ('org.eclipse.osgi', 'org.eclipse.equinox.launcher')
APPLICATION = 'com.obmenix.isxc.cannedreports.application'


def symbolic_name(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            manifest = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return None
    match = re.search(r'^Bundle-SymbolicName:\s*([^;\s]+)', manifest.replace('\r\n ', '').replace('\n ', ''), re.M)
    return match.group(1) if match else None


def wrapped_name(artifact):
    """The Orbit-style symbolic names that BIRT's manifests require."""
    if artifact == 'rhino':
        return 'org.mozilla.rhino'
    if artifact == 'jtidy':
        return 'org.w3c.tidy'
    if artifact == 'xmlgraphics-commons':
        return 'org.apache.xmlgraphics'
    if artifact == 'xml-apis-ext':
        return 'org.w3c.xml.apis.ext'
    for prefix in ('batik', 'fop'):
        if artifact.startswith(prefix + '-'):
            return 'org.apache.%s.%s' % (prefix, artifact[len(prefix) + 1:].replace('-', '.'))
    return artifact


def osgi_version(version):
    parts = [str(int(p)) for p in re.findall(r'\d+', version)[:3]]
    return '.'.join(parts + ['0'] * (3 - len(parts)))


def wrap(runtime, jar, out):
    name, version = re.match(r'(.+?)-(\d[^-]*)\.jar$', os.path.basename(jar)).groups()
    version = osgi_version(version)
    instructions = os.path.join(runtime, 'wrap-%s.bnd' % name)
    with open(instructions, 'w') as f:
        f.write('Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n'
                'DynamicImport-Package: *\n' % version)
    java = os.path.join(os.environ['JAVA_HOME'], 'bin', 'java') if 'JAVA_HOME' in os.environ else 'java'
    subprocess.run([java, '-jar', os.path.join(runtime, 'bnd.jar'), 'wrap', '-b', wrapped_name(name), '-v', version,
                    '-p', instructions, '-o', out, jar], check=True, capture_output=True)
    os.remove(instructions)


def main(runtime, project_bundles):
    plain, bundles = os.path.join(runtime, 'plain'), os.path.join(runtime, 'bundles')
    os.makedirs(bundles, exist_ok=True)
    jobs = []
    with concurrent.futures.ThreadPoolExecutor(4) as pool:
        for jar in sorted(os.listdir(plain)):
            source, target = os.path.join(plain, jar), os.path.join(bundles, jar)
            if os.path.exists(target):
                continue
            if symbolic_name(source):
                shutil.copy(source, target)
            else:
                jobs.append(pool.submit(wrap, runtime, source, target))
        for job in jobs:
            job.result()

    entries, framework = [], None
    for jar in sorted(os.listdir(bundles)):
        path = os.path.abspath(os.path.join(bundles, jar))
        name = symbolic_name(path)
        if name == 'org.eclipse.osgi':
            framework = path
        if name in NOT_LISTED:
            continue
        entries.append('reference:file:%s%s' % (path, START.get(name, '')))
    entries += ['reference:file:%s' % os.path.abspath(b) for b in project_bundles]

    configuration = os.path.join(runtime, 'configuration')
    os.makedirs(configuration, exist_ok=True)
    with open(os.path.join(configuration, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=%s\n' % ','.join(entries))
        f.write('osgi.bundles.defaultStartLevel=4\n')
        f.write('osgi.framework=file:%s\n' % framework)
        f.write('eclipse.application=%s\n' % APPLICATION)
        f.write('osgi.instance.area=file:%s/\n' % os.path.abspath(os.path.join(runtime, 'workspace')))
        f.write('osgi.user.area=file:%s/\n' % os.path.abspath(os.path.join(runtime, 'user')))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2:])
