package dao

import java.sql.DriverManager
import javax.inject.Singleton

import domain.FileOutput

import scala.collection.mutable.ListBuffer

/**
 * Reads the table piezometer_pictures (src/main/resources/schema.sql) of the database at DATABASE_URL.
 */
@Singleton
class PictureDao {

  def getAllPiezometerPicture(): Seq[FileOutput] = {
    val connection = DriverManager.getConnection(sys.env("DATABASE_URL"))
    try {
      val rows = connection.createStatement.executeQuery("SELECT url, name, size, date FROM piezometer_pictures ORDER BY name")
      val pictures = ListBuffer.empty[FileOutput]
      while (rows.next()) {
        pictures += FileOutput(rows.getString("url"), rows.getString("name"), rows.getLong("size"), rows.getLong("date"))
      }
      pictures.toList
    } finally {
      connection.close()
    }
  }
}
