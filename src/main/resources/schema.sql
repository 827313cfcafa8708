CREATE TABLE IF NOT EXISTS piezometer_pictures (
  url TEXT NOT NULL,
  name TEXT NOT NULL,
  size BIGINT NOT NULL,
  date BIGINT NOT NULL
);
