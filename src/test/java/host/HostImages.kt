package host

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Pictures that the host hands to the modules, drawn with java.awt and written as PNG. */
object HostImages {
  init {
    System.setProperty("java.awt.headless", "true")
  }

  /** Black text printed on white, in the system's font for Chinese (fontconfig's fallback of "Dialog"). */
  fun printed(text: String, file: File): File {
    val image = BufferedImage(80 + 56 * text.length, 120, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, image.width, image.height)
    g.color = Color.BLACK
    g.font = Font(Font.DIALOG, Font.PLAIN, 48)
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.drawString(text, 40, 76)
    g.dispose()
    return write(image, file)
  }

  fun solid(color: Color, width: Int, height: Int, file: File): File {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = color
    g.fillRect(0, 0, width, height)
    g.dispose()
    return write(image, file)
  }

  private fun write(image: BufferedImage, file: File): File {
    file.parentFile?.mkdirs()
    ImageIO.write(image, "png", file)
    return file
  }
}
