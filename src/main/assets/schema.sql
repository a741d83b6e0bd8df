CREATE TABLE categories (
	_id INTEGER PRIMARY KEY,
	english TEXT NOT NULL,
	thumbnail TEXT,
	status INTEGER NOT NULL DEFAULT 1,
	tips TEXT
);

CREATE TABLE phrases (
	_id INTEGER PRIMARY KEY,
	category_id INTEGER NOT NULL REFERENCES categories(_id),
	english TEXT NOT NULL,
	status INTEGER NOT NULL DEFAULT 1,
	voice TEXT,
	trans_n_female TEXT NOT NULL DEFAULT '',
	trans_n_male TEXT NOT NULL DEFAULT '',
	trans_p_female TEXT NOT NULL DEFAULT '',
	trans_p_male TEXT NOT NULL DEFAULT '',
	tips_female TEXT NOT NULL DEFAULT '',
	tips_male TEXT NOT NULL DEFAULT '',
	favorite INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE our_apps (
	id INTEGER PRIMARY KEY,
	package_name TEXT NOT NULL,
	name TEXT,
	description TEXT,
	icon_name TEXT,
	promote TEXT,
	icon BLOB
);

INSERT INTO categories VALUES (1, 'Greetings', 'cat_greetings', 1, 'In France a greeting comes before any question, even in a shop.');
INSERT INTO categories VALUES (2, 'Food', 'cat_food', 1, '');
INSERT INTO categories VALUES (3, 'Travel', 'cat_travel', 0, 'Stations and tickets.');

INSERT INTO phrases VALUES (1, 1, 'Hello', 1, 'hello', 'Bonjour', 'Bonjour', 'bon-zhoor', 'bon-zhoor', 'Say it until the evening.', 'Say it until the evening.', 0);
INSERT INTO phrases VALUES (2, 1, 'Good evening', 1, 'good_evening', 'Bonsoir', 'Bonsoir', 'bon-swahr', 'bon-swahr', '', '', 0);
INSERT INTO phrases VALUES (3, 1, 'I am ready', 1, 'ready', 'Je suis prête', '', 'zhuh swee pret', '', 'A woman says prête.', '', 0);
INSERT INTO phrases VALUES (4, 1, 'Nice to meet you', 0, 'nice_to_meet', 'Enchantée', 'Enchanté', 'on-shon-tay', 'on-shon-tay', '', '', 0);
INSERT INTO phrases VALUES (5, 2, 'Water, please', 1, 'water', 'De l''eau, s''il vous plaît', 'De l''eau, s''il vous plaît', 'duh loh, seel voo pleh', 'duh loh, seel voo pleh', 'Tap water is free.', '', 0);
INSERT INTO phrases VALUES (6, 2, 'The bill, please', 1, 'the_bill', 'L''addition, s''il vous plaît', 'L''addition, s''il vous plaît', 'lah-dee-syon, seel voo pleh', 'lah-dee-syon, seel voo pleh', '', 'Catch the waiter''s eye first.', 0);
INSERT INTO phrases VALUES (7, 3, 'Where is the station?', 0, 'station', 'Où est la gare ?', 'Où est la gare ?', 'oo eh lah gahr', 'oo eh lah gahr', '', '', 0);
