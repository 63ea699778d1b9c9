// Runs in Maven's generate-sources phase (gmavenplus): stages the sources that are in the build,
// puts each AAR's classes.jar on the class path, and compiles the Android resources with Debian's aapt.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)

def copyTree = { File from, File to, Collection<String> skip ->
    if (!from.exists()) return
    from.eachFileRecurse { f ->
        def rel = from.toPath().relativize(f.toPath()).toString()
        if (f.isFile() && !(rel in skip)) {
            def dest = new File(to, rel)
            dest.parentFile.mkdirs()
            Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
        }
    }
}

// 1. The staged sources: src/main/java without the held-out list of pom.xml.
def heldOut = project.properties['held.out'].split(/\s+/).findAll { it }
def staged = new File(target, 'staged/main')
staged.deleteDir()
copyTree(new File(base, 'src/main/java'), staged, heldOut)

// 2. AARs: unpack each once, give Maven its classes.jar, keep its res/ for aapt.
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
def aarRes = []
def aarPackages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def dest = new File(dir, e.name)
            if (e.directory) { dest.mkdirs(); return }
            dest.parentFile.mkdirs()
            dest.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        if (!new File(dir, 'classes.jar').exists()) new java.util.jar.JarOutputStream(new FileOutputStream(new File(dir, 'classes.jar'))).close()
        def values = new File(dir, 'res')
        if (values.exists()) values.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                // Debian's aapt (v1) reads the older form of these values files.
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        .replaceAll(/<attr [^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
                        .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/\s*<item name="android:lStar">[^<]*<\/item>/, '')
                if (fixed != text) f.write(fixed, 'UTF-8')
            }
        }
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) aarRes << res
    def pkg = (new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/)
    if (pkg.find()) aarPackages << pkg.group(1)
}

// 3. Resources: one apk, R classes for the app's packages and every AAR package.
def genR = new File(target, 'generated-sources/r')
def resApk = new File(target, 'android/resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(target, 'android/assets')
genR.deleteDir(); assets.deleteDir()
genR.mkdirs(); resApk.parentFile.mkdirs(); assets.mkdirs()
copyTree(new File(base, 'src/main/assets'), assets, [])
// The pinyin data (pinyindb/) that the served pinyin4j jar holds, for PinyinDictLoader.
def pinyin4j = project.artifacts.find { it.artifactId == 'pinyin4j' }
new ZipFile(pinyin4j.file).withCloseable { zip ->
    zip.entries().findAll { it.name.startsWith('pinyindb/') && !it.directory }.each { e ->
        def dest = new File(assets, e.name)
        dest.parentFile.mkdirs()
        dest.bytes = zip.getInputStream(e).bytes
    }
}
// The OCR module's language data (assets/tessdata) comes from Debian's tesseract-ocr-chi-sim.
def chiSim = (new File('/usr/share/tesseract-ocr').listFiles() ?: []).collect { new File(it, 'tessdata/chi_sim.traineddata') }.find { it.exists() }
if (chiSim == null) throw new RuntimeException('chi_sim.traineddata is missing: apt-get install tesseract-ocr-chi-sim')
new File(assets, 'tessdata').mkdirs()
Files.copy(chiSim.toPath(), new File(assets, 'tessdata/chi_sim.traineddata').toPath(), StandardCopyOption.REPLACE_EXISTING)
// aapt (v1) knows no navigation resources: a graph is compiled as an xml resource, which the
// navigation library inflates the same way, and R.navigation names its id (below).
def res = new File(target, 'android/res')
res.deleteDir()
copyTree(new File(base, 'src/main/res'), res, [])
def graphs = (new File(res, 'navigation').listFiles() ?: []).collect { graph ->
    def dest = new File(res, 'xml/' + graph.name)
    dest.parentFile.mkdirs()
    graph.renameTo(dest)
    graph.name - '.xml'
}
new File(res, 'navigation').deleteDir()
def packages = (['com.belvora.keyboard', 'com.example.luckocr'] + aarPackages).unique()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', genR.path, '-F', resApk.path, '-A', assets.path,
           '--extra-packages', packages.join(':'), '-S', res.path]
aarRes.each { cmd += ['-S', it.path] }
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.consumeProcessOutput(out, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err + out)
if (graphs) genR.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def text = f.getText('UTF-8')
    def ids = graphs.collect { name ->
        def id = (text =~ /(?s)class xml \{.*?int ${name}=(0x[0-9a-f]+);/)
        id.find() ? "        public static final int ${name}=${id.group(1)};\n" : ''
    }.join('')
    if (ids) f.write(text.replaceFirst(/\}\s*$/, "    public static final class navigation {\n${ids}    }\n}\n"), 'UTF-8')
}

// android:lStar was dropped from the AAR styleables above; androidx.core still reads its index,
// which now names the library's own lStar attribute of the same styleable.
genR.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    def text = f.getText('UTF-8')
    def lStar = (text =~ /(public static (?:final )?int) ColorStateListItem_lStar\s*=\s*(\d+);/)
    if (lStar.find() && !text.contains('ColorStateListItem_android_lStar'))
        f.write(text.replace(lStar.group(0), lStar.group(0) + "\n        ${lStar.group(1)} ColorStateListItem_android_lStar = ${lStar.group(2)};"), 'UTF-8')
}

// 4. Robolectric finds the compiled resources through this file on the test class path.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${resApk.path}
android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_custom_package=com.solravex.imemodule
"""

project.compileSourceRoots.clear()
[staged, new File(base, 'stubs'), genR].each { project.addCompileSourceRoot(it.path) }
