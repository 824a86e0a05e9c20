#!/usr/bin/env python3
"""Finds the source files that compile: runs javac over src/main/java, leaves out each file with an error
and compiles again until nothing fails. Prints the files left out; with --write puts them in pom.xml.
With --errors PATTERN it prints, instead, the first pass's errors of the files whose path holds PATTERN.
Needs target/aars (build/aars.sh)."""
import os, re, subprocess, sys, glob, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
tmp = tempfile.mkdtemp()
subprocess.run(['bash', 'build/aapt.sh', tmp], check=True, stdout=subprocess.DEVNULL)
cpfile = tmp + '/cp.txt'
subprocess.run(['mvn', '-q', '-B', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile], check=True, stdout=subprocess.DEVNULL)
cp = open(cpfile).read().strip()
srcs = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
gen = glob.glob(tmp + '/generated-sources/r/**/*.java', recursive=True)
pattern = sys.argv[sys.argv.index('--errors') + 1] if '--errors' in sys.argv else None
left = []
while True:
    files = [f for f in srcs if f not in left]
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', tmp + '/classes', '-cp', cp]
                       + files + gen, capture_output=True, text=True)
    if pattern is not None:
        for block in re.split(r'\n(?=\S+\.java:\d+: )', r.stderr):
            if pattern in block.split(':')[0]: print(block)
        sys.exit(0)
    bad = {m for m in re.findall(r'^(src/main/java/\S+\.java):\d+: error', r.stderr, re.M)}
    if r.returncode == 0 or not bad:
        if r.returncode: sys.stderr.write(r.stderr[-3000:])
        break
    left += sorted(bad)
    print(f'{len(bad)} more left out, {len(left)} in all', file=sys.stderr)
print('\n'.join(left))
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    body = ''.join(f'            <exclude>{f[len("src/main/java/"):]}</exclude>\n' for f in left)
    pom = re.sub(r'(<!-- EXCLUDES BEGIN -->\n).*?(<!-- EXCLUDES END -->)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
