-- Tables read by the stand-in quality DAOs of stubs/fr/aquasys/daeau/quality/itf.
CREATE TABLE IF NOT EXISTS qualitometers (
  id INTEGER PRIMARY KEY,
  bss_code TEXT
);

CREATE TABLE IF NOT EXISTS operations (
  id_station INTEGER NOT NULL,
  id_operation INTEGER NOT NULL,
  ref_main_labo TEXT,
  num_labo TEXT,
  PRIMARY KEY (id_station, id_operation)
);
