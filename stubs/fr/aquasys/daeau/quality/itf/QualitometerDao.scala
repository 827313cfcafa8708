// Stand-in for the qualitometer DAO of the outside quality data library, on the tables of stubs/schema.sql.
package fr.aquasys.daeau.quality.itf

import com.google.inject.ImplementedBy

@ImplementedBy(classOf[PostgresQualitometerDao])
trait QualitometerDao {
  def getBSSCode(idStation: Double): Option[String]
}

class PostgresQualitometerDao extends QualitometerDao {
  def getBSSCode(idStation: Double): Option[String] =
    QualityDatabase.select("SELECT bss_code FROM qualitometers WHERE id = ?", idStation).headOption.flatten
}
