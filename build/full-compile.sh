#!/usr/bin/env bash
# Compiles every source file (the "full" profile) into OUTDIR, to show what is left to mend.
#   bash build/full-compile.sh OUTDIR
# Writes OUTDIR/compile.log and OUTDIR/errors.txt (one error per line: path:line: message, paths under
# src/main/java or stubs/). Kotlin is compiled first; when it fails, javac never runs, so the script then runs
# javac alone over the Java files (without the Kotlin classes) and adds its errors, marked "(java pass)".
set -u
out=$(realpath -m "${1:?usage: full-compile.sh OUTDIR}")
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out"
cd "$top"
mvn -B -Pfull compile -Dbuild.dir="$out/build" > "$out/compile.log" 2>&1
status=$?
if [ $status -ne 0 ] && grep -q 'Failed to execute goal org.jetbrains.kotlin' "$out/compile.log"; then
	mvn -B -Pfull,java-only compile -Dbuild.dir="$out/build" > "$out/compile-java.log" 2>&1
fi
python3 - "$out" "$top" <<'PY'
import re, sys, os
out, top = sys.argv[1], sys.argv[2]
staged = os.path.join(out, 'build', 'staged-src') + '/'
errors = []
def norm(path):
    return path.replace(staged, 'src/main/java/').replace(top + '/', '')
for log, mark in (('compile.log', ''), ('compile-java.log', ' (java pass)')):
    path = os.path.join(out, log)
    if not os.path.exists(path):
        continue
    seen = set()
    lines = open(path, encoding='utf-8', errors='replace').read().splitlines()
    for i, line in enumerate(lines):
        m = re.match(r'\[ERROR\] file://(\S+?):(\d+):\d+ (.*)', line)
        if m:
            errors.append('%s:%s: %s' % (norm(m.group(1)), m.group(2), m.group(3)))
            continue
        m = re.match(r'\[ERROR\] (/\S+\.java):\[(\d+),\d+\] (.*)', line)
        if m:
            msg = m.group(3)
            j = i + 1
            while j < len(lines) and re.match(r'(\[ERROR\])?  +(symbol|location|required|found|reason)', lines[j]):
                msg += ' | ' + re.sub(r'^(\[ERROR\])? +', '', lines[j]).rstrip()
                j += 1
            key = (m.group(1), m.group(2), msg)
            if key in seen:      # Maven prints javac's errors twice
                continue
            seen.add(key)
            errors.append('%s:%s: %s%s' % (norm(m.group(1)), m.group(2), msg, mark))
        elif line.startswith('[ERROR]') and ('aapt' in line or 'error:' in line) and 'Failed to execute' not in line:
            errors.append(line)
    for line in lines:
        if ': error: ' in line and '[ERROR]' not in line:
            errors.append('aapt: ' + line)
with open(os.path.join(out, 'errors.txt'), 'w') as f:
    f.write('\n'.join(errors) + ('\n' if errors else ''))
files = {e.split(':')[0] for e in errors}
print('%d errors in %d files; see %s/errors.txt' % (len(errors), len(files), out))
PY
