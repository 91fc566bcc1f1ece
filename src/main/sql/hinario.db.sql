-- The bundled hymnal (asset hinario.db, gzipped SQLite made by build/resources.sh): one table per
-- hymnal, here a short sample of "cc" with texts written for this project.
CREATE TABLE cc (id INTEGER, titulo TEXT, texto TEXT);

INSERT INTO cc VALUES (1, 'Manhã de louvor', 'Desperta, minha alma, e canta ao Senhor;<br>a luz da manhã nos fala do seu amor.');
INSERT INTO cc VALUES (2, 'Caminho de paz', 'Por vales e montes o Pastor me conduz;<br>em cada passo brilha a sua luz.');
