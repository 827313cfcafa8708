package controllers

import java.io.File
import java.nio.file.{Files, Paths}
import java.sql.DriverManager
import java.util.{Base64, Comparator}

import com.google.inject.Guice
import play.api.libs.json.{JsValue, Json}

/**
 * The service as Main joins it, on the folders that Surefire's environment points under target/files, emptied once.
 */
object TestService {
  val root: File = new File(sys.env("UPLOAD_DIRECTORY"))

  private lazy val folders: Unit = {
    if (root.exists) Files.walk(root.toPath).sorted(Comparator.reverseOrder()).forEach(path => Files.delete(path))
    Seq("PICTURES_DIRECTORY", "DOCUMENTS_DIRECTORY", "MAP_DIRECTORY", "CMS_DIRECTORY", "PUBLIC_DIRECTORY", "MODELS_DIRECTORY")
      .foreach(name => new File(sys.env(name)).mkdirs())
  }

  private lazy val handlers: Map[String, JsValue => String] = {
    folders
    val controller = Guice.createInjector(new Module).getInstance(classOf[FileModuleController])
    controller.initRPC()._3.map { case (handler, routingKey, _) => routingKey -> handler }.toMap
  }

  def call(routingKey: String, request: String): String = handlers(routingKey)(Json.parse(request))

  /** Creates the file at that path below UPLOAD_DIRECTORY. */
  def file(path: String, content: String = "x"): File = {
    folders
    val file = new File(root, path)
    file.getParentFile.mkdirs()
    Files.write(file.toPath, content.getBytes)
    file
  }

  def read(path: String): String = new String(Files.readAllBytes(Paths.get(root.getPath, path)))

  def dataUrl(content: String): String = "data:text/plain;base64," + Base64.getEncoder.encodeToString(content.getBytes)

  def names(reply: String): Seq[String] = (Json.parse(reply) \\ "name").map(_.as[String]).sorted

  def sql(statement: String, values: Any*): Unit = {
    val connection = DriverManager.getConnection(sys.env("DATABASE_URL"))
    try {
      val prepared = connection.prepareStatement(statement)
      values.zipWithIndex.foreach { case (value, index) => prepared.setObject(index + 1, value) }
      prepared.executeUpdate()
    } finally {
      connection.close()
    }
  }
}
