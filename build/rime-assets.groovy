// Runs in Maven's generate-sources phase after prepare.groovy: builds the Rime runtime data and puts
// it in the built assets (rime/), with the manifest rime/runtime_manifest.tsv that RimeAssetInstaller
// checks. The schemas come from src/main/assets/rime; the dictionaries from Debian's
// rime-data-luna-pinyin and rime-data-stroke, the simplification tables from libopencc-data.
// Debian's rime_deployer (librime-bin) compiles the tables on the machine that builds, so they
// match its architecture.
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

def base = project.basedir
def target = new File(project.build.directory)
def schemas = new File(base, 'src/main/assets/rime')
def assets = new File(target, 'android/assets/rime')
def rimeData = new File('/usr/share/rime-data')
def opencc = new File('/usr/share/opencc')
def dictionaries = ['luna_pinyin.dict.yaml', 'stroke.dict.yaml', 'essay.txt'].collect { new File(rimeData, it) }
def simplification = ['t2s.json', 'TSPhrases.ocd2', 'TSCharacters.ocd2'].collect { new File(opencc, it) }
(dictionaries + simplification).each {
    if (!it.isFile()) throw new RuntimeException("Missing ${it}: install rime-data-luna-pinyin, rime-data-stroke and libopencc-data")
}

def copy = { File from, File to ->
    to.parentFile.mkdirs()
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
}

// 1. Compile the schemas and dictionaries, unless the inputs are the same as last time.
def work = new File(target, 'rime')
def inputs = (schemas.listFiles().findAll { it.name.endsWith('.yaml') }.sort { it.name } + dictionaries)
def stamp = inputs.collect { "${it.name}\t${it.length()}\t${it.lastModified()}" }.join('\n')
def stampFile = new File(work, 'inputs.txt')
if (!stampFile.isFile() || stampFile.getText('UTF-8') != stamp) {
    work.deleteDir()
    def source = new File(work, 'source')
    inputs.each { copy(it, new File(source, it.name)) }
    def cmd = ['rime_deployer', '--build', source.path, source.path, new File(work, 'build').path]
    def proc
    try {
        proc = cmd.execute()
    } catch (IOException e) {
        throw new RuntimeException('rime_deployer not found: install librime-bin', e)
    }
    def out = new StringBuffer(), err = new StringBuffer()
    proc.consumeProcessOutput(out, err)
    if (proc.waitFor() != 0 || !new File(work, 'build/default.yaml').isFile()) {
        throw new RuntimeException("rime_deployer failed:\n" + err + out)
    }
    stampFile.write(stamp, 'UTF-8')
}

// 2. The runtime files: schemas (already copied with src/main/assets), the compiled data under
//    build/ and the OpenCC tables. The dictionary sources stay out: librime then keeps the
//    compiled tables (a source without essay.txt would make it rebuild them without word weights)
//    and only derives each schema's spelling prism again when it deploys at first start.
new File(work, 'build').eachFile { if (it.isFile()) copy(it, new File(assets, "build/${it.name}")) }
simplification.each { copy(it, new File(assets, "opencc/${it.name}")) }

// 3. The manifest: version, then each file with its size and lower-case SHA-256.
def manifest = new File(assets, 'runtime_manifest.tsv')
manifest.delete()
def lines = ['# Rime runtime files, made by build/rime-assets.groovy', 'version\t2026071501']
def files = []
assets.eachFileRecurse { if (it.isFile()) files << it }
files.collect { assets.toPath().relativize(it.toPath()).toString().replace(File.separatorChar, '/' as char) }.sort().each { rel ->
    def f = new File(assets, rel)
    def digest = MessageDigest.getInstance('SHA-256').digest(f.bytes).encodeHex().toString()
    lines << "file\t${rel}\t${f.length()}\t${digest}"
}
manifest.write(lines.join('\n') + '\n', 'UTF-8')

// 4. aapt has packed the assets folder into the resource package already: add the Rime files.
def resApk = new File(target, 'android/resources.ap_')
def env = ['create': 'false']
def zipFs = java.nio.file.FileSystems.newFileSystem(resApk.toPath(), env as Map)
try {
    (files + [manifest]).each { f ->
        def rel = 'assets/rime/' + assets.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
        def dest = zipFs.getPath(rel)
        Files.createDirectories(dest.parent)
        Files.copy(f.toPath(), dest, StandardCopyOption.REPLACE_EXISTING)
    }
} finally {
    zipFs.close()
}
