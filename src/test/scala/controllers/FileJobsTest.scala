package controllers

import java.awt.image.BufferedImage
import java.io.{ByteArrayInputStream, File}
import java.util.Base64
import javax.imageio.ImageIO

import controllers.TestService._
import fr.aquasys.rabbitmq.api.constant.FileRouting._
import org.junit.Assert._
import org.junit.Test

/**
 * One test per routing key of FileModuleController.initRPC(), on files and rows that it makes.
 */
class FileJobsTest {
  import FileJobsTest._

  private def picture(path: String): File = {
    val image = file(path)
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image)
    image
  }

  private def assertUploaded(routingKey: String, request: String, path: String): Unit = {
    assertEquals("""{"insert":1}""", call(routingKey, request))
    assertEquals("uploaded", read(path))
  }

  @Test def allPiezometerPictures(): Unit = {
    sql("DELETE FROM piezometer_pictures WHERE name = ?", "piezo.jpg")
    sql("INSERT INTO piezometer_pictures VALUES (?, ?, ?, ?)", "/pictures/piezo.jpg", "piezo.jpg", 10, 20)
    assertTrue(call(FILE_ALL_READ, "{}").contains("""{"url":"/pictures/piezo.jpg","name":"piezo.jpg","size":10,"date":20}"""))
  }

  @Test def stationPictures(): Unit = {
    Seq("pictures/ST1_a.jpg", "pictures/other.jpg", "pictures/st1.txt").foreach(file(_))
    assertEquals(Seq("ST1_a.jpg"), names(call(FILE_PICTURES_STATION_READ, """{"code":"st1"}""")))
  }

  @Test def stationDocuments(): Unit = {
    Seq("documents/st2_report.pdf", "documents/st2.png", "documents/other.pdf").foreach(file(_))
    assertEquals(Seq("st2_report.pdf"), names(call(FILE_DOCUMENTS_STATION_READ, """{"code":"ST2"}""")))
  }

  @Test def filesWithRegex(): Unit = {
    Seq("regex/a.csv", "regex/sub/b.csv", "regex/c.txt").foreach(file(_))
    val request = """{"dirPath":"/regex","regex":".*\\.csv","deepSearch":true,"fileType":"file"}"""
    assertEquals(Seq("a.csv", "b.csv"), names(call(FILE_FTP_REGEX_READ, request)))
  }

  @Test def operationDocuments(): Unit = {
    station
    val reply = call(FILE_DOCUMENTS_OPERATION_READ, """{"idStation":9001,"idOperation":1}""")
    assertEquals(Seq("num91.pdf", "report_REF91.pdf"), names(reply))
  }

  @Test def allOperationDocuments(): Unit = {
    station
    val reply = call(FILE_DOCUMENTS_OPERATION_ALl_READ, """{"idStation":9001}""")
    assertEquals(Seq("num91.pdf", "report_REF91.pdf", "report_REF92.pdf"), names(reply))
    assertEquals("[]", call(FILE_DOCUMENTS_OPERATION_ALl_READ, """{"idStation":9999}"""))
  }

  @Test def allPictures(): Unit = {
    file("pictures/all.png")
    assertTrue(names(call(FILE_PICTURES_STATION_READ_FTP, "{}")).contains("all.png"))
  }

  @Test def modelsOfAStationType(): Unit = {
    file("MODELES/QUALITE/model.odt")
    val reply = call(FILE_MODELS_READ_FTP, """{"stationType":"quality"}""")
    assertTrue(reply, reply.startsWith("""[{"url":"/MODELES/QUALITE/","name":"model.odt","size":1,"""))
  }

  @Test def publicPicture(): Unit = {
    file("public/logo7.png")
    assertEquals(Seq("logo7.png"), names(call(FILE_PICTURES_PUBLIC_READ, """{"name":"LOGO7"}""")))
    assertEquals("""{"error":404}""", call(FILE_PICTURES_PUBLIC_READ, """{"name":"absent"}"""))
  }

  @Test def profilePicture(): Unit = {
    file("pictures/user7.png")
    val reply = call(FILE_PROFILE_PICTURE_READ, """{"name":"user7"}""")
    assertTrue(reply, reply.startsWith(s"""{"url":"${sys.env("PICTURES_DIRECTORY")}","name":"user7.png","""))
    file("pictures/user80.png")
    assertEquals(Seq(""), names(call(FILE_PROFILE_PICTURE_READ, """{"name":"user8"}""")))
  }

  @Test def uploadStationPicture(): Unit =
    assertUploaded(FILE_PICTURE_STATION_ADD_FTP, s"""{"name":"up.jpg","content":"$uploaded","path":""}""", "pictures/up.jpg")

  @Test def uploadPublicPicture(): Unit =
    assertUploaded(FILE_PICTURE_PUBLIC_ADD_FTP, s"""{"name":"pub.png","content":"$uploaded"}""", "public/pub.png")

  @Test def uploadModel(): Unit = assertUploaded(FILE_MODELS_ADD_FTP,
    s"""{"name":"model.ods","content":"$uploaded","stationType":"installation"}""", "MODELES/installations/model.ods")

  @Test def uploadStationDocument(): Unit =
    assertUploaded(FILE_DOCUMENT_STATION_ADD_FTP, s"""{"name":"doc.txt","content":"$uploaded","path":""}""", "documents/doc.txt")

  @Test def uploadMap(): Unit =
    assertUploaded(FILE_CARTO_UPLOAD, s"""{"name":"map.kml","content":"$uploaded","path":""}""", "carto/map.kml")

  @Test def deleteFile(): Unit = {
    val gone = file("cms/gone.txt")
    assertEquals("""{"delete":1}""", call(FILE_DELETE, """{"name":"gone.txt","fileType":"cms"}"""))
    assertFalse(gone.exists)
  }

  @Test def renameFile(): Unit = {
    file("documents/old.txt")
    val request = """{"name":"old.txt","newName":"renamed.txt","fileType":"document"}"""
    assertEquals("""{"update":1}""", call(FILE_UPDATE, request))
    assertEquals("x", read("documents/renamed.txt"))
  }

  @Test def uploadCmsDocument(): Unit =
    assertUploaded(FILE_UPLOAD, s"""{"name":"page.txt","content":"$uploaded"}""", "cms/page.txt")

  @Test def uploadToFtpPath(): Unit = {
    new File(root, "upload").mkdirs()
    val reply = call(FILE_UPLOAD_FTP, s"""{"name":"my fïle.txt","content":"$uploaded","path":"upload"}""")
    assertEquals("""{"insert":1,"name":"my_file.txt"}""", reply)
    assertEquals("uploaded", read("upload/my_file.txt"))
  }

  @Test def readFtpFolder(): Unit = {
    file("read/a.txt")
    assertEquals(Seq("a.txt"), names(call(FILE_READ_FTP, """{"path":"/read"}""")))
  }

  @Test def uploadProfilePictureReplacesTheOldOne(): Unit = {
    val old = file("pictures/user9.jpg")
    val otherUser = file("pictures/user90.jpg")
    assertUploaded(FILE_PROFILE_PICTURE_ADD_FTP, s"""{"name":"user9.png","content":"$uploaded"}""", "pictures/user9.png")
    assertFalse(old.exists)
    assertTrue(otherUser.exists)
  }

  @Test def compressPicture(): Unit = {
    picture("pictures/zip1.png")
    val reply = call(FILE_GET_COMPRESS_PICTURE, """{"name":"zip1.png"}""")
    assertEquals(4, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder.decode(reply))).getWidth)
    picture("pictures/azip3.png")
    assertEquals("[]", call(FILE_GET_COMPRESS_PICTURE, """{"name":"zip3.png"}"""))
  }

  @Test def compressPictureToFile(): Unit = {
    val source = picture("pictures/zip2.png")
    val reply = call(FILE_GET_URL_COMPRESS_PICTURE, """{"name":"zip2.png","tx":0.5}""")
    assertEquals(new File(source.getParent, "compress-zip2.png").getPath, reply)
    assertEquals(4, ImageIO.read(new File(reply)).getWidth)
  }
}

object FileJobsTest {
  val uploaded: String = dataUrl("uploaded")

  /** Station 9001 (BSS9001) with two operations, and documents of which some match them. */
  lazy val station: Unit = {
    sql("DELETE FROM qualitometers WHERE id = ?", 9001)
    sql("DELETE FROM operations WHERE id_station = ?", 9001)
    sql("INSERT INTO qualitometers VALUES (?, ?)", 9001, "BSS9001")
    sql("INSERT INTO operations VALUES (?, ?, ?, ?)", 9001, 1, "REF91", "NUM91")
    sql("INSERT INTO operations VALUES (?, ?, ?, ?)", 9001, 2, "REF92", "NUM92")
    Seq("BSS9001/report_REF91.pdf", "BSS9001/num91.pdf", "BSS9001/report_REF92.pdf", "BSS9001/REF91.png",
      "OTHER/report_REF91.pdf").foreach(path => file("documents/" + path))
  }
}
