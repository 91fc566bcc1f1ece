-- The bundled hymnal (asset hinario.db, gzipped SQLite made by build/resources.sh): one table per
-- hymnal, here a short sample of "cc", "nc", "hcc" and "adv" with texts written for this project.
CREATE TABLE cc (id INTEGER, titulo TEXT, texto TEXT);

INSERT INTO cc VALUES (1, 'Manhã de louvor', 'Desperta, minha alma, e canta ao Senhor;<br>a luz da manhã nos fala do seu amor.');
INSERT INTO cc VALUES (2, 'Caminho de paz', 'Por vales e montes o Pastor me conduz;<br>em cada passo brilha a sua luz.');

CREATE TABLE nc (id INTEGER, titulo TEXT, texto TEXT);

INSERT INTO nc VALUES (1, 'Cântico novo', 'Um cântico novo eu quero entoar;<br>ao Deus que me salva vou sempre louvar.');
INSERT INTO nc VALUES (2, 'Rocha firme', 'Sobre a rocha firme a casa está;<br>a chuva e o vento não a moverá.');

CREATE TABLE hcc (id INTEGER, titulo TEXT, texto TEXT);

INSERT INTO hcc VALUES (1, 'Vinde, adoremos', 'Vinde, adoremos o Rei da criação;<br>a ele a glória, a honra e a gratidão.');
INSERT INTO hcc VALUES (2, 'Graça sem fim', 'A graça do Senhor é rio sem fim;<br>de perto e de longe ela chega até mim.');

CREATE TABLE adv (id INTEGER, titulo TEXT, texto TEXT);

INSERT INTO adv VALUES (1, 'Esperança', 'Em breve o Senhor há de voltar;<br>com fé e esperança vamos esperar.');
INSERT INTO adv VALUES (2, 'Dia de descanso', 'No dia de descanso o coração se alegra;<br>a paz do Criador a alma sossega.');
