-- Stand-in for the company's web service database (stubs/server.py makes its SQLite file from
-- this): the server tables that the app's SQL names, with the columns that it uses, and a few
-- sample rows to run the app against.

CREATE TABLE web_productclass (
    PClass_ID INTEGER PRIMARY KEY,
    PClass_Name TEXT,
    PClass_Name_EN TEXT,
    PClass_Sort INTEGER,
    PClass_UpID INTEGER,
    PClass_Code TEXT,
    PClass_Open INTEGER DEFAULT 1
);

CREATE TABLE web_repair_app (
    Repair_ID INTEGER PRIMARY KEY,
    Repair_Name TEXT,
    Repair_Name_EN TEXT,
    Repair_Code TEXT,
    Repair_Sort INTEGER,
    Repair_UpMID INTEGER,
    Repair_Lv INTEGER,
    Repair_Mcp TEXT,
    Repair_Mcp_EN TEXT,
    Repair_Film TEXT,
    Repair_Content TEXT,
    Repair_Content_EN TEXT,
    Repair_Open INTEGER DEFAULT 1
);

CREATE TABLE web_customer (
    Customer_ID TEXT,
    Customer_NO TEXT PRIMARY KEY,
    Customer_Name1 TEXT,
    Customer_Name2 TEXT,
    Customer_Email TEXT,
    Customer_Uniform INTEGER,
    Customer_Person TEXT,
    Customer_Tel TEXT,
    Customer_Fax TEXT,
    Customer_Address TEXT,
    Company_NO TEXT,
    Company_Name1 TEXT,
    Customer_Sdate TEXT,
    Customer_Import INTEGER,
    Customer_Open INTEGER,
    Area_ID TEXT,
    Area_Title TEXT
);

CREATE TABLE web_aftersaleservice (
    ASS_NO TEXT PRIMARY KEY,
    ASS_Name TEXT,
    ASS_StartDate TEXT,
    ASS_Location TEXT,
    Customer_NO TEXT,
    Customer_Name1 TEXT,
    Company_NO TEXT,
    Company_Name1 TEXT
);

CREATE TABLE web_call (
    Call_ID TEXT PRIMARY KEY,
    Call_CallDate TEXT,
    Call_CallTime TEXT,
    Call_CustomerNO TEXT,
    Call_ASSName TEXT,
    Call_ASSNO TEXT,
    Call_Warranty TEXT,
    Call_AreaID TEXT,
    Call_AreaTitle TEXT,
    Call_ASSLocation TEXT,
    Call_CSID TEXT,
    Call_Content TEXT,
    Call_Maker TEXT,
    Call_HopeDate TEXT,
    Call_Mcp0 TEXT,
    Call_Film0 TEXT
);

INSERT INTO web_productclass VALUES (1, '印表機', 'Printer', 1, NULL, 'PR', 1);
INSERT INTO web_productclass VALUES (2, '掃描器', 'Scanner', 2, NULL, 'SC', 1);
INSERT INTO web_productclass VALUES (11, '雷射印表機', 'Laser printer', 1, 1, 'PRL', 1);
INSERT INTO web_productclass VALUES (21, '平台掃描器', 'Flatbed scanner', 1, 2, 'SCF', 1);

INSERT INTO web_repair_app VALUES (101, '卡紙', 'Paper jam', 'P01', 1, 11, 1, NULL, NULL, NULL, NULL, NULL, 1);
INSERT INTO web_repair_app VALUES (102, '進紙輪', 'Feed roller', 'P02', 1, 101, 2, 'P02.png', 'P02.png', 'P02.mp4', '<p>更換進紙輪</p>', '<p>Replace the feed roller</p>', 1);
INSERT INTO web_repair_app VALUES (103, '出紙匣', 'Output tray', 'P03', 2, 101, 2, NULL, NULL, NULL, NULL, NULL, 1);
INSERT INTO web_repair_app VALUES (104, '無法開機', 'No power', 'P04', 2, 11, 1, NULL, NULL, NULL, NULL, NULL, 1);
INSERT INTO web_repair_app VALUES (201, '掃描模糊', 'Blurred scan', 'S01', 1, 21, 1, NULL, NULL, NULL, NULL, NULL, 1);

INSERT INTO web_customer (Customer_ID, Customer_NO, Customer_Name1, Customer_Email, Customer_Uniform, Customer_Person, Customer_Tel, Customer_Fax, Customer_Address, Company_NO, Company_Name1, Area_ID, Area_Title)
    VALUES ('1', 'C001', 'Sample Works', 'works@example.com', 12345678, 'Lee', '02-1234567', '02-7654321', 'No. 1, Sample Road', 'CO1', 'Example Dealer', 'A1', 'North');

INSERT INTO web_aftersaleservice VALUES ('SN1001', 'Laser printer LP-1', '2026-01-05', '', 'C001', 'Sample Works', 'CO1', 'Example Dealer');
INSERT INTO web_aftersaleservice VALUES ('SN2002', 'Flatbed scanner FS-2', '2023-06-01', '', NULL, NULL, 'CO1', 'Example Dealer');
