-- Source of assets/db.sqlite (built by tools/aapt-package.sh with: sqlite3 -bail db.sqlite < db.sql).
-- Read by db/CathayHospitalDBHelper (and the unused db/HealthEducationDBHelper), both DATABASE_VERSION 1.
-- user_version 1 = the helpers' version, so SQLiteOpenHelper runs neither onCreate nor onUpgrade on the copied file.
-- Branches, departments and doctors are those of stubs/backend/data.json (the backend stand-in).
PRAGMA user_version = 1;

BEGIN;

-- ---------------------------------------------------------------------------------------------
-- Reference data used below (TEMP tables: they are not stored in db.sqlite)
-- ---------------------------------------------------------------------------------------------
CREATE TEMP TABLE dept (costNo TEXT, costName TEXT, deptGroupID TEXT, deptGroupName TEXT, introduction TEXT);
INSERT INTO dept VALUES
 ('AB200', '家庭醫學科', 'G1', '內科系', '提供全人、全家的整合性照護，處理常見疾病、慢性病追蹤與健康檢查。'),
 ('AC100', '心臟內科',   'G1', '內科系', '診治高血壓、心律不整、冠狀動脈疾病與心臟衰竭等心血管疾病。'),
 ('AG100', '胃腸肝膽科', 'G1', '內科系', '診治胃食道逆流、消化性潰瘍、肝炎與膽道疾病，並提供內視鏡檢查。'),
 ('AD100', '小兒科',     'G3', '其他專科', '照顧新生兒至青少年的健康，包含預防接種、發育評估與兒童常見疾病。'),
 ('AN100', '一般外科',   'G2', '外科系', '處理疝氣、膽結石、闌尾炎、甲狀腺及乳房等外科手術治療。'),
 ('AO100', '骨科',       'G2', '外科系', '診治骨折、運動傷害、退化性關節炎與脊椎疾病。'),
 ('AE100', '眼科',       'G3', '其他專科', '診治白內障、青光眼、視網膜疾病與屈光問題。'),
 ('AF100', '皮膚科',     'G3', '其他專科', '診治濕疹、青春痘、乾癬、皮膚感染與皮膚腫瘤。');

-- doctor: every doctor works at 001 (A) and 003 (C); the AB200 and AD100 doctors also at 004 (D) and 005 (E)
CREATE TEMP TABLE doc (drNo TEXT, drName TEXT, nameE TEXT, sex TEXT, costNo TEXT, jobTitle TEXT, rank TEXT, medicalEP TEXT);
INSERT INTO doc VALUES
 ('D001', '王大明', 'Wang Da-Ming',     'M', 'AB200', '主治醫師', '1', '慢性病照護、成人健康檢查、戒菸門診'),
 ('D002', '林美惠', 'Lin Mei-Hui',      'F', 'AB200', '主治醫師', '2', '家庭醫學、老年醫學、旅遊醫學'),
 ('D003', '陳志強', 'Chen Chih-Chiang', 'M', 'AC100', '主任',     '1', '高血壓、冠狀動脈疾病、心導管治療'),
 ('D004', '張雅婷', 'Chang Ya-Ting',    'F', 'AG100', '主治醫師', '1', '胃食道逆流、胃腸內視鏡、脂肪肝'),
 ('D005', '黃建國', 'Huang Chien-Kuo',  'M', 'AD100', '主治醫師', '1', '兒童感染症、預防接種、兒童過敏'),
 ('D006', '李怡君', 'Li Yi-Chun',       'F', 'AN100', '主治醫師', '1', '乳房外科、甲狀腺手術、微創手術'),
 ('D007', '吳俊傑', 'Wu Chun-Chieh',    'M', 'AO100', '主任',     '1', '人工關節、運動傷害、骨折治療'),
 ('D008', '劉淑芬', 'Liu Shu-Fen',      'F', 'AE100', '主治醫師', '1', '白內障、青光眼、乾眼症'),
 ('D009', '蔡宗翰', 'Tsai Tsung-Han',   'M', 'AF100', '主治醫師', '1', '異位性皮膚炎、乾癬、皮膚雷射');

CREATE TEMP VIEW doc_division AS
 SELECT b.divisionNo, b.shortName, doc.*, dept.costName, dept.deptGroupID, dept.deptGroupName
 FROM doc JOIN dept ON dept.costNo = doc.costNo
 JOIN branch b ON b.divisionNo IN ('001', '003') OR doc.costNo IN ('AB200', 'AD100');

-- ---------------------------------------------------------------------------------------------
-- branch (分院列表). Rows in the app's spinner order A, D, C, E (DivisionUtils index 0..3):
-- NewMoreFragment indexes getBranchList() with that index.
-- ---------------------------------------------------------------------------------------------
CREATE TABLE branch (divisionNo VARCHAR(10) NOT NULL, fullName VARCHAR(20) NOT NULL, shortName VARCHAR(10) NOT NULL, address VARCHAR(10) NOT NULL, tel VARCHAR(20) NOT NULL, registerLocate VARCHAR(20) NOT NULL, isupdate VARCHAR(10) NOT NULL, isdc VARCHAR(10) NOT NULL );
INSERT INTO branch VALUES
 ('001', '康和醫療中心台北總院', '台北總院', '範例市範例區範例路 1 號',   '02-0000-0001', '一樓掛號櫃台', '0', '0'),
 ('004', '康和醫療中心汐止分院', '汐止分院', '範例市範例區範例路 2 號',     '02-0000-0002', '一樓掛號櫃台', '0', '0'),
 ('003', '康和醫療中心新竹分院', '新竹分院', '範例市範例區範例路 3 號',     '02-0000-0003',  '一樓掛號櫃台', '0', '0'),
 ('005', '康和醫療中心內湖診所', '內湖診所', '範例市範例區範例路 4 號',       '02-0000-0004', '一樓櫃台',     '0', '0');

-- ---------------------------------------------------------------------------------------------
-- cost_classification (科別分類): every branch has every department; deptID = costNo
-- ---------------------------------------------------------------------------------------------
CREATE TABLE cost_classification (_id INTEGER PRIMARY KEY AUTOINCREMENT,divisionNo VARCHAR(10) NOT NULL,deptGroupID VARCHAR(10) NOT NULL,deptGroupName VARCHAR(10) NOT NULL,deptID VARCHAR(10) NOT NULL,costNo VARCHAR(10) NOT NULL,costName VARCHAR(10) NOT NULL,isupdate VARCHAR(10) NOT NULL,isdc VARCHAR(10) NOT NULL );
INSERT INTO cost_classification (divisionNo, deptGroupID, deptGroupName, deptID, costNo, costName, isupdate, isdc)
 SELECT b.divisionNo, d.deptGroupID, d.deptGroupName, d.costNo, d.costNo, d.costName, '0', '0'
 FROM branch b, dept d ORDER BY b.divisionNo, d.costNo;

-- ---------------------------------------------------------------------------------------------
-- cost_introduction (科別介紹)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE cost_introduction (divisionNo VARCHAR(3) NOT NULL,costNo VARCHAR(5) NOT NULL,costName VARCHAR(10) NOT NULL,introduction VARCHAR(200) NOT NULL,isupdate INTEGER NOT NULL,isdc INTEGER NOT NULL );
INSERT INTO cost_introduction
 SELECT b.divisionNo, d.costNo, d.costName, d.introduction, 0, 0
 FROM branch b, dept d ORDER BY b.divisionNo, d.costNo;

-- ---------------------------------------------------------------------------------------------
-- doctors_v2 (醫生資料, read by every live doctor query); presentJob = branch + department + title
-- ---------------------------------------------------------------------------------------------
CREATE TABLE doctors_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT,divisionNo VARCHAR(10) NOT NULL,costNo VARCHAR(10) NOT NULL,costName VARCHAR(10) NOT NULL,drNo VARCHAR(10) NOT NULL,drName VARCHAR(10) NOT NULL,drJobTitle VARCHAR(10) NOT NULL,presentJob VARCHAR(20) NOT NULL,medicalEP VARCHAR(200) NOT NULL,rank VARCHAR(10) NOT NULL,photoUrl VARCHAR(200) NOT NULL );
INSERT INTO doctors_v2 (divisionNo, costNo, costName, drNo, drName, drJobTitle, presentJob, medicalEP, rank, photoUrl)
 SELECT divisionNo, costNo, costName, drNo, drName, jobTitle, shortName || costName || jobTitle, medicalEP, rank, ''
 FROM doc_division ORDER BY divisionNo, drNo;

-- ---------------------------------------------------------------------------------------------
-- doctors (legacy 醫生資料): the helper's CREATE plus drName, drJobTitle, rank, which its *New()
-- queries read. empNo = drNo.
-- ---------------------------------------------------------------------------------------------
CREATE TABLE doctors (_id INTEGER PRIMARY KEY AUTOINCREMENT,divisionNo VARCHAR(3) NOT NULL,costNo VARCHAR(5) NOT NULL,costName VARCHAR(10) NOT NULL,deptGroupID VARCHAR(1) NOT NULL,deptGroupName VARCHAR(10) NOT NULL,empNo VARCHAR(6) NOT NULL,drNo VARCHAR(5) NOT NULL,empName VARCHAR(10) NOT NULL,empNameE VARCHAR(20),empsex VARCHAR(1) NOT NULL,medicalEP VARCHAR(100),presentJob VARCHAR(30) NOT NULL,education TEXT,experience TEXT,isProvide VARCHAR(1) NOT NULL,photoUrl VARCHAR(50),isupdate INTEGER NOT NULL,isdc INTEGER NOT NULL,
 drName VARCHAR(10), drJobTitle VARCHAR(10), rank VARCHAR(10) );
INSERT INTO doctors (divisionNo, costNo, costName, deptGroupID, deptGroupName, empNo, drNo, empName, empNameE, empsex, medicalEP, presentJob, education, experience, isProvide, photoUrl, isupdate, isdc, drName, drJobTitle, rank)
 SELECT divisionNo, costNo, costName, deptGroupID, deptGroupName, drNo, drNo, drName, nameE, sex, medicalEP, shortName || costName || jobTitle,
        '國立醫學大學醫學系', '康和醫療中心' || costName || '住院醫師', 'Y', '', 0, 0, drName, jobTitle, rank
 FROM doc_division ORDER BY divisionNo, drNo;

-- ---------------------------------------------------------------------------------------------
-- motto (醫師名言, HomeFragment shows "- costName empName category -")
-- ---------------------------------------------------------------------------------------------
CREATE TABLE motto (_id INTEGER PRIMARY KEY AUTOINCREMENT,costName VARCHAR(10) NOT NULL,category VARCHAR(10) NOT NULL,empNo VARCHAR(10) NOT NULL,empName VARCHAR(10) NOT NULL,sentence VARCHAR(50) NOT NULL,isupdate INTEGER NOT NULL,isdc INTEGER NOT NULL );
INSERT INTO motto (costName, category, empNo, empName, sentence, isupdate, isdc) VALUES
 ('家庭醫學科', '主治醫師', 'D001', '王大明', '規律作息、均衡飲食，是最好的預防醫學。', 0, 0),
 ('心臟內科',   '主任',     'D003', '陳志強', '每天量血壓，替心臟多留一份安心。', 0, 0),
 ('小兒科',     '主治醫師', 'D005', '黃建國', '孩子的笑容，是我們最大的動力。', 0, 0),
 ('骨科',       '主任',     'D007', '吳俊傑', '適度運動，讓關節陪你走更長的路。', 0, 0);

-- ---------------------------------------------------------------------------------------------
-- indication (症狀對應科別), same symptoms at every branch
-- ---------------------------------------------------------------------------------------------
CREATE TABLE indication (_id INTEGER PRIMARY KEY AUTOINCREMENT,divisionNo VARCHAR(3) NOT NULL,symptomNo INTEGER NOT NULL,symptomName VARCHAR(10) NOT NULL,firstCostNo VARCHAR(5) NOT NULL,firstCostName VARCHAR(10) NOT NULL,secondCostNo VARCHAR(5) NOT NULL,secondCostName VARCHAR(10),thirdCostNo VARCHAR(5) NOT NULL,thirdCostName VARCHAR(10) );
CREATE TEMP TABLE symptom (symptomNo INTEGER, symptomName TEXT, first TEXT, second TEXT, third TEXT);
INSERT INTO symptom VALUES
 (1, '發燒',       'AB200', 'AD100', 'AG100'),
 (2, '胸悶、心悸', 'AC100', 'AB200', 'AN100'),
 (3, '腹痛',       'AG100', 'AN100', 'AB200'),
 (4, '關節疼痛',   'AO100', 'AB200', 'AN100'),
 (5, '皮膚癢、紅疹', 'AF100', 'AB200', 'AD100'),
 (6, '視力模糊',   'AE100', 'AB200', 'AD100');
INSERT INTO indication (divisionNo, symptomNo, symptomName, firstCostNo, firstCostName, secondCostNo, secondCostName, thirdCostNo, thirdCostName)
 SELECT b.divisionNo, s.symptomNo, s.symptomName, d1.costNo, d1.costName, d2.costNo, d2.costName, d3.costNo, d3.costName
 FROM branch b, symptom s
 JOIN dept d1 ON d1.costNo = s.first JOIN dept d2 ON d2.costNo = s.second JOIN dept d3 ON d3.costNo = s.third
 ORDER BY b.divisionNo, s.symptomNo;

-- ---------------------------------------------------------------------------------------------
-- city_region (縣市區域, first-visit registration address)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE city_region (_id INTEGER PRIMARY KEY AUTOINCREMENT,cityNo INTEGER NOT NULL,cityName VARCHAR(10) NOT NULL,regionNo INTEGER NOT NULL,regionName VARCHAR(10) NOT NULL );
INSERT INTO city_region (cityNo, cityName, regionNo, regionName) VALUES
 (1, '台北市', 1, '中正區'), (1, '台北市', 2, '大安區'), (1, '台北市', 3, '信義區'), (1, '台北市', 4, '內湖區'),
 (2, '新北市', 1, '板橋區'), (2, '新北市', 2, '汐止區'), (2, '新北市', 3, '新店區'),
 (3, '新竹市', 1, '東區'),   (3, '新竹市', 2, '北區'),   (3, '新竹市', 3, '香山區'),
 (4, '新竹縣', 1, '竹北市'), (4, '新竹縣', 2, '竹東鎮');

-- ---------------------------------------------------------------------------------------------
-- patient (看診者): the helper's patient methods are unused (the app keeps patients in local.sqlite); empty
-- ---------------------------------------------------------------------------------------------
CREATE TABLE patient (_id INTEGER PRIMARY KEY AUTOINCREMENT,patientNo VARCHAR(10) NOT NULL,patientName VARCHAR(10) NOT NULL,chartNo TEXT );

-- ---------------------------------------------------------------------------------------------
-- education_article (衛教文章). classNo "1".."9" = InquirePatientEducationTabFragment's categories;
-- url ends in <id>.pdf (ArticleListPresenter uses the file name as the collection id)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE education_article(id INTEGER PRIMARY KEY  NOT NULL , classNo VARCHAR(20) NOT NULL , className VARCHAR(20) NOT NULL , costNo VARCHAR(20), costName VARCHAR(20), title VARCHAR(50), url VARCHAR(50), isupdate VARCHAR(20), isdc VARCHAR(20));
INSERT INTO education_article VALUES
 (1,  '1', '疾病與治療', 'AC100', '心臟內科',   '認識高血壓',         'https://hospital-app.example/education/article/A0001.pdf', '0', '0'),
 (2,  '1', '疾病與治療', 'AG100', '胃腸肝膽科', '胃食道逆流的照護',   'https://hospital-app.example/education/article/A0002.pdf', '0', '0'),
 (3,  '2', '飲食相關',   'AB200', '家庭醫學科', '均衡飲食原則',       'https://hospital-app.example/education/article/A0003.pdf', '0', '0'),
 (4,  '3', '運動復健',   'AO100', '骨科',       '膝關節退化的復健運動', 'https://hospital-app.example/education/article/A0004.pdf', '0', '0'),
 (5,  '4', '檢驗檢查',   'AG100', '胃腸肝膽科', '大腸鏡檢查前準備',   'https://hospital-app.example/education/article/A0005.pdf', '0', '0'),
 (6,  '5', '藥物資訊',   'AB200', '家庭醫學科', '正確使用止痛藥',     'https://hospital-app.example/education/article/A0006.pdf', '0', '0'),
 (7,  '6', '成人照護',   'AN100', '一般外科',   '手術傷口的居家照顧', 'https://hospital-app.example/education/article/A0007.pdf', '0', '0'),
 (8,  '7', '兒科照護',   'AD100', '小兒科',     '兒童發燒的處理',     'https://hospital-app.example/education/article/A0008.pdf', '0', '0'),
 (9,  '8', '婦產照護',   'AB200', '家庭醫學科', '母乳哺育入門',       'https://hospital-app.example/education/article/A0009.pdf', '0', '0'),
 (10, '9', '外語資訊',   'AB200', '家庭醫學科', '就醫流程（英文版）', 'https://hospital-app.example/education/article/A0010.pdf', '0', '0');

-- ---------------------------------------------------------------------------------------------
-- education_remind (熱門文章)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE education_remind(id INTEGER PRIMARY KEY  NOT NULL , author VARCHAR(10) NOT NULL , category VARCHAR(20), costName VARCHAR(20), title VARCHAR(50), url VARCHAR(50), isupdate VARCHAR(10), isdc VARCHAR(10));
INSERT INTO education_remind VALUES
 (1, '陳志強', '疾病與治療', '心臟內科', '冬季心血管保健',   'https://hospital-app.example/education/remind/R0001.html', '0', '0'),
 (2, '黃建國', '兒科照護',   '小兒科',   '流感季節的兒童照顧', 'https://hospital-app.example/education/remind/R0002.html', '0', '0'),
 (3, '劉淑芬', '成人照護',   '眼科',     '3C 族的護眼之道',  'https://hospital-app.example/education/remind/R0003.html', '0', '0');

-- ---------------------------------------------------------------------------------------------
-- education_medicine (用藥衛教影片). className = the label text InquireMedicineTabFragment passes
-- ---------------------------------------------------------------------------------------------
CREATE TABLE education_medicine(id INTEGER PRIMARY KEY  NOT NULL , classNo VARCHAR(20) NOT NULL , className VARCHAR(20), title VARCHAR(50), titleEng VARCHAR(50), imageUrl VARCHAR(50), videoUrl VARCHAR(50), isupdate VARCHAR(10), isdc VARCHAR(10));
INSERT INTO education_medicine VALUES
 (1, '1', '鼻腔給藥',   '鼻噴劑的使用方法',     'How to Use a Nasal Spray',        'https://hospital-app.example/education/medicine/M0001.jpg', 'https://hospital-app.example/education/medicine/M0001.mp4', '0', '0'),
 (2, '2', '定量噴霧劑', '定量噴霧吸入器的使用', 'How to Use a Metered-Dose Inhaler', 'https://hospital-app.example/education/medicine/M0002.jpg', 'https://hospital-app.example/education/medicine/M0002.mp4', '0', '0'),
 (3, '2', '定量噴霧劑', '吸入輔助器的使用',     'How to Use a Spacer',             'https://hospital-app.example/education/medicine/M0003.jpg', 'https://hospital-app.example/education/medicine/M0003.mp4', '0', '0'),
 (4, '3', '乾粉吸入劑', '乾粉吸入器的使用',     'How to Use a Dry Powder Inhaler',  'https://hospital-app.example/education/medicine/M0004.jpg', 'https://hospital-app.example/education/medicine/M0004.mp4', '0', '0'),
 (5, '4', '注射劑',     '胰島素筆的注射方法',   'How to Use an Insulin Pen',        'https://hospital-app.example/education/medicine/M0005.jpg', 'https://hospital-app.example/education/medicine/M0005.mp4', '0', '0'),
 (6, '5', '兒童用藥',   '如何餵孩子吃藥',       'Giving Medicine to Children',      'https://hospital-app.example/education/medicine/M0006.jpg', 'https://hospital-app.example/education/medicine/M0006.mp4', '0', '0'),
 (7, '6', '老人用藥',   '長輩用藥安全',         'Medication Safety for Seniors',    'https://hospital-app.example/education/medicine/M0007.jpg', 'https://hospital-app.example/education/medicine/M0007.mp4', '0', '0'),
 (8, '7', '抗生素',     '抗生素要吃完',         'Finish Your Antibiotics',          'https://hospital-app.example/education/medicine/M0008.jpg', 'https://hospital-app.example/education/medicine/M0008.mp4', '0', '0'),
 (9, '8', '其他',       '眼藥水的點法',         'How to Use Eye Drops',             'https://hospital-app.example/education/medicine/M0009.jpg', 'https://hospital-app.example/education/medicine/M0009.mp4', '0', '0');

-- ---------------------------------------------------------------------------------------------
-- inspect_description (抽血相關說明): csNo "1".."5" = InspectionBloodFragment's five rows
-- ---------------------------------------------------------------------------------------------
CREATE TABLE inspect_description(csNo VARCHAR(20) NOT NULL , csName VARCHAR(20), csUrl VARCHAR(50), isupdate VARCHAR(10), isdc VARCHAR(10));
INSERT INTO inspect_description VALUES
 ('1', '抽血注意事項', 'https://hospital-app.example/inspect/blood/1.html', '0', '0'),
 ('2', '抽血取號說明', 'https://hospital-app.example/inspect/blood/2.html', '0', '0'),
 ('3', '抽血檢驗流程', 'https://hospital-app.example/inspect/blood/3.html', '0', '0'),
 ('4', '抽血後處理',   'https://hospital-app.example/inspect/blood/4.html', '0', '0'),
 ('5', '暈針怎麼辦',   'https://hospital-app.example/inspect/blood/5.html', '0', '0');

-- ---------------------------------------------------------------------------------------------
-- costno_reference (科別代碼對照; getCostReference is uncalled). Column costNo, not the helper's "costno":
-- getCostReference selects "costNo", SQLite names the result column as declared, and the cursor's
-- getColumnIndex is case-sensitive.
-- ---------------------------------------------------------------------------------------------
CREATE TABLE costno_reference(costname VARCHAR(50) NOT NULL , costgroupName VARCHAR(50), costNo VARCHAR(50), fixcostno VARCHAR(50));
INSERT INTO costno_reference SELECT costName, deptGroupName, costNo, costNo FROM dept ORDER BY costNo;

-- ---------------------------------------------------------------------------------------------
-- 照護專區 (care_*): category_id 1 = 氣喘 (CareSectionFragment.newInstance(1, ...)); is_active 1 = shown.
-- care_section is the old flat list, care_section_v2 the tree the app reads (VersionUtils.supportsNewStructure).
-- ---------------------------------------------------------------------------------------------
CREATE TABLE care_section (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, code VARCHAR(20) NOT NULL, name VARCHAR(50) NOT NULL, sort_order INTEGER NOT NULL, is_active INTEGER NOT NULL);
INSERT INTO care_section VALUES
 (1, 1, 'ASTHMA_INTRO',   '認識氣喘',   1, 1),
 (2, 1, 'ASTHMA_INHALER', '吸入器使用', 2, 1);

-- root sections have parent_id NULL; a section with a url opens it directly, one with children lists
-- them, any other opens its care_content list
CREATE TABLE care_section_v2 (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, parent_id INTEGER, code VARCHAR(20) NOT NULL, name VARCHAR(50) NOT NULL, url VARCHAR(200), sort_order INTEGER NOT NULL, is_active INTEGER NOT NULL);
INSERT INTO care_section_v2 VALUES
 (1, 1, NULL, 'ASTHMA_INTRO',     '認識氣喘',     NULL, 1, 1),
 (2, 1, NULL, 'ASTHMA_INHALER',   '吸入器使用',   NULL, 2, 1),
 (3, 1, NULL, 'ASTHMA_WEB',       '氣喘衛教網站', 'https://hospital-app.example/care/asthma/index.html', 3, 1),
 (4, 1, 1,    'ASTHMA_SYMPTOM',   '氣喘的症狀',   NULL, 1, 1),
 (5, 1, 1,    'ASTHMA_TREATMENT', '氣喘的治療',   NULL, 2, 1);

-- content_type: video | article | pdf
CREATE TABLE care_content (id INTEGER PRIMARY KEY, section_id INTEGER NOT NULL, content_type VARCHAR(10) NOT NULL, title VARCHAR(50) NOT NULL, title_en VARCHAR(50), url VARCHAR(200) NOT NULL, thumbnail_url VARCHAR(200), group_name VARCHAR(50), sort_order INTEGER NOT NULL, is_active INTEGER NOT NULL);
INSERT INTO care_content VALUES
 (1, 2, 'video',   '定量噴霧吸入器使用教學', 'Metered-Dose Inhaler', 'https://hospital-app.example/care/asthma/video/C0001.mp4', 'https://hospital-app.example/care/asthma/video/C0001.jpg', '吸入器', 1, 1),
 (2, 2, 'video',   '乾粉吸入器使用教學',     'Dry Powder Inhaler',   'https://hospital-app.example/care/asthma/video/C0002.mp4', 'https://hospital-app.example/care/asthma/video/C0002.jpg', '吸入器', 2, 1),
 (3, 2, 'pdf',     '吸入器清潔與保存',       NULL,                   'https://hospital-app.example/care/asthma/C0003.pdf',       NULL, NULL, 3, 1),
 (4, 4, 'article', '氣喘的常見症狀',         NULL,                   'https://hospital-app.example/care/asthma/C0004.html',      NULL, NULL, 1, 1),
 (5, 5, 'article', '氣喘的藥物治療',         NULL,                   'https://hospital-app.example/care/asthma/C0005.html',      NULL, '治療', 1, 1),
 (6, 5, 'pdf',     '氣喘急性發作的處理',     NULL,                   'https://hospital-app.example/care/asthma/C0006.pdf',       NULL, '治療', 2, 1);

-- the main care_content.url is the zh-TW version; these are the other languages
CREATE TABLE care_content_video (content_id INTEGER NOT NULL, language VARCHAR(10) NOT NULL, url VARCHAR(200) NOT NULL, is_active INTEGER NOT NULL, sort_order INTEGER NOT NULL);
INSERT INTO care_content_video VALUES
 (1, 'en', 'https://hospital-app.example/care/asthma/video/C0001-en.mp4', 1, 1),
 (1, 'vi', 'https://hospital-app.example/care/asthma/video/C0001-vi.mp4', 1, 1),
 (2, 'en', 'https://hospital-app.example/care/asthma/video/C0002-en.mp4', 1, 1);

CREATE TABLE care_language (code VARCHAR(10) NOT NULL, name VARCHAR(20) NOT NULL, short_name VARCHAR(10) NOT NULL, is_active INTEGER NOT NULL, sort_order INTEGER NOT NULL);
INSERT INTO care_language VALUES
 ('zh-TW', '中文',   '中', 1, 1),
 ('en',    '英文',   '英', 1, 2),
 ('vi',    '越南文', '越', 1, 3),
 ('id',    '印尼文', '印', 1, 4);

-- ---------------------------------------------------------------------------------------------
-- medical_guide (就醫導引 url per division, More > 就診須知)
-- ---------------------------------------------------------------------------------------------
CREATE TABLE medical_guide (division_no VARCHAR(3) NOT NULL, url VARCHAR(200) NOT NULL);
INSERT INTO medical_guide SELECT divisionNo, 'https://hospital-app.example/medical-guide/' || divisionNo FROM branch ORDER BY divisionNo;

COMMIT;
