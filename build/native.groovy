// Runs in Maven's generate-resources phase (gmavenplus): builds the stand-in of the native hanzi_lookup
// library with gcc, and the stroke table it reads, from Debian's rime-data-stroke, beside it.
def target = new File(project.build.directory)
def out = new File(target, 'native')
out.mkdirs()
def source = new File(project.basedir, 'stubs/native/hanzi_lookup.c')
def library = new File(out, 'libhanzi_lookup.so')
if (!library.exists() || library.lastModified() < source.lastModified()) {
    def javaHome = new File(System.getProperty('java.home'))
    def cmd = ['gcc', '-shared', '-fPIC', '-O2', "-I${javaHome}/include", "-I${javaHome}/include/linux",
               source.path, '-o', library.path, '-lm', '-lpthread']
    def proc = cmd.execute()
    def err = new StringBuffer()
    proc.consumeProcessOutput(err, err)
    if (proc.waitFor() != 0) throw new RuntimeException("gcc failed:\n" + err)
}

def table = new File(out, 'hanzi_lookup.tsv')
if (!table.exists()) {
    def rime = new File('/usr/share/rime-data')
    def weights = [:]
    new File(rime, 'essay.txt').eachLine('UTF-8') { line ->
        def parts = line.split('\t')
        if (parts.length == 2 && parts[0].codePointCount(0, parts[0].length()) == 1) weights[parts[0]] = parts[1] as int
    }
    def rows = new LinkedHashSet<String>()
    def body = false
    new File(rime, 'stroke.dict.yaml').eachLine('UTF-8') { line ->
        if (line == '...') { body = true; return }
        def parts = line.split('\t')
        // Characters outside the BMP are left out: JNI's NewStringUTF takes modified UTF-8.
        if (body && parts.length >= 2 && parts[0].length() == 1 && parts[1] ==~ /[hspnz]+/)
            rows << "${parts[1]}\t${weights.get(parts[0], 0)}\t${parts[0]}".toString()
    }
    table.write(rows.join('\n') + '\n', 'UTF-8')
}
